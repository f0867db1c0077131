/*
 * Collects URL and executor helpers: background work runs on a shared executor, relative links are
 * resolved against a base, and MIME types and extensions are classified. The executor is created
 * lazily and can be replaced with setExecutor; the replacement takes effect for later calls.
 */
package app.log2

import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.Executor
import com.transsion.magazineservice.wallpaper.WallpaperExecutors

object UrlUtils {
    private var executor: Executor? = null

    @JvmStatic
    fun runOnExecutor(action: () -> Unit) {
        getExecutor().execute {
            action.invoke()
        }
    }

    @JvmStatic
    fun getExecutor(): Executor {
        if (executor == null) {
            executor = WallpaperExecutors.executor
        }
        return executor!!
    }

    @JvmStatic
    fun setExecutor(executor: Executor) {
        this.executor = executor
    }

    @Throws(MalformedURLException::class)
    fun resolveUrl(baseUrl: String, relativePath: String): String {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(relativePath)) {
            return "";
        }
        if (relativePath.startsWith("http://") || relativePath.startsWith("https://")) {
            return relativePath
        }
        // Throws MalformedURLException when baseUrl is not a valid URL.
        return URL(URL(baseUrl), relativePath).toString()
    }

    /**
     * The extension is taken from the URL text. html, htm, js and css map to fixed types, while
     * other extensions go to the platform table, which returns null when it has no match.
     */
    fun getMimeType(url: String?): String? {
        return when (MimeTypeMap.getFileExtensionFromUrl(url)) {
            "html", "htm" -> "text/html"
            "js" -> "application/javascript"
            "css" -> "text/css"
            else -> {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(
                        url
                    )
                )
            }
        }
    }

    fun isTrackerUrl(url: String): Boolean {
        // This is a case-insensitive substring test anywhere in the URL, including its path and
        // query.
        return url.contains("google", ignoreCase = true) ||
                url.contains("facebook", ignoreCase = true)
    }

    fun isCssExt(it: String): Boolean {
        return TextUtils.equals(it, "css")
    }

    fun isHtmlExt(it: String): Boolean {
        return TextUtils.equals(it, "html") or TextUtils.equals(it, "htm")

    }

    fun isHttpUrl(uri: String): Boolean {
        // The scheme is compared exactly, so only lowercase "http" and "https" match.
        val parse = Uri.parse(uri)
        return TextUtils.equals(parse.scheme, "http") or
                TextUtils.equals(parse.scheme, "https")
    }

    fun isJsExt(it: String): Boolean {
        return TextUtils.equals(it, "js")
    }
}
