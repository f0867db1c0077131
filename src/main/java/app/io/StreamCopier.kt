/*
 * Copies every byte from an input stream to an output stream and returns the total count.
 */
package app.io

import java.io.InputStream
import java.io.OutputStream

object StreamCopier {
    @JvmStatic
    fun InputStream.copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
        var bytesCopied: Long = 0
        val buffer = ByteArray(bufferSize)
        var bytes = read(buffer)
        // The loop stops only when read returns -1 at end of stream; a read of 0 bytes writes
        // nothing and reads again.
        while (bytes >= 0) {
            out.write(buffer, 0, bytes)
            bytesCopied += bytes
            bytes = read(buffer)
        }
        return bytesCopied
    }
}
