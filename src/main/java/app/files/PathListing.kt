/*
 * Lists the entries of one directory whose names match a glob pattern.
 */
package app.files

import java.nio.file.DirectoryStream
import java.nio.file.Files
import java.nio.file.Path

abstract class PathListing : FileSearchBase() {
    companion object {
        @JvmStatic
        fun listGlob(path: Path, glob: String = "*"): List<Path> {
            val ds: DirectoryStream<Path> = Files.newDirectoryStream(path, glob)
            // The entries are collected into a list before use closes the stream, and the stream
            // is closed even if listing throws.
            return ds.use { stream ->
                stream.toList()
            }
        }
    }
}
