/*
 * Preloads web pages and their scripts, styles and frames through CacheManager, so that WebView
 * requests can later be served from memory or the disk cache. preloadAll starts requestResource
 * for each item. HTML goes to cacheHtml, which may store the page in memoryCache and, when
 * recursion is on, queues every linked resource. JS and CSS are drained by cacheJsOrCss so the
 * disk cache keeps them. interceptRequest is the read side: it answers from memoryCache, then from
 * the OkHttp cache when the URL's key is in CacheManager.getCacheNames(), otherwise null.
 */
package app.webcache

import android.text.TextUtils
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.log2.UrlUtils
import app.log2.WebViewLogger
import app.log2.WebViewLogger.logCost
import app.log2.WebViewLogger.logInfo
import com.transsion.webviewlibrary.cache.PreloadData
import org.jsoup.Jsoup
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import okhttp3.Response
import okio.ByteString.Companion.encodeUtf8

object ResourcePreloader {

    /**
     * Only these extensions are fetched when not loading into memory. A URL with any other
     * extension, or with none, is rejected.
     */
    private val extensions = listOf("html", "htm", "js", "css")
    /**
     * Holds the URLs already requested in recursive disk-only mode until clearLoadedUrls runs.
     * This ends recursion cycles between pages that link to each other.
     */
    private val loadedUrls: MutableSet<String>
    /**
     * Lazily matches an absolute http(s) or "./"-relative token ending in .js or .html inside
     * inline script text, for example "./lib/app.js".
     */
    private val scriptUrlRegex = Regex("((https?://|\\./)\\S+?\\.(js|html))")
    private val memoryCache = WebViewLogger.createCache()

    init {
        loadedUrls = WebViewLogger.newSyncSet()
    }

    private fun cacheHtml(
        url: String,
        response: Response,
        recursion: Boolean,
        cacheMemory: Boolean
    ) {
        // Reading the whole body as a string both supplies the HTML and lets OkHttp finish writing
        // the entry to the disk cache. A missing body stops here.
        val html = response.body?.string() ?: return
        logInfo("预加载完成html: $url")
        // The page is stored under the requested URL together with the final URL after any
        // redirects.
        if (cacheMemory) memoryCache.putPage(url, response.request.url.toString(), html)
        if (!recursion) return
        // LinkedHashSet drops duplicate links while keeping document order.
        val links = LinkedHashSet<String>()
        val document = Jsoup.parse(html)
        document.getElementsByTag("script").forEach { element ->
            val srcUrl = UrlUtils.resolveUrl(url, element.attr("src"))
            if (srcUrl.isNotEmpty()) links.add(srcUrl)

            scriptUrlRegex.findAll(element.data()).forEach {
                val tempUrl = UrlUtils.resolveUrl(url, it.value)
                if (tempUrl.isNotEmpty()) links.add(tempUrl)
            }
        }
        document.getElementsByTag("link").forEach { element ->
            val tempUrl = UrlUtils.resolveUrl(url, element.attr("href"))
            if (tempUrl.isNotEmpty()) links.add(tempUrl)
        }
        document.getElementsByTag("iframe").forEach { element ->
            val tempUrl = UrlUtils.resolveUrl(url, element.attr("src"))
            if (tempUrl.isNotEmpty()) links.add(tempUrl)
        }
        logInfo("cacheHtml links size: ${links.size}")
        links.forEach {
            // Children run with recursion on and cacheMemory false, so only html, htm, js and css
            // links are fetched, each at most once until loadedUrls is cleared.
            requestResource(PreloadData(it, null), recursion = true, cacheMemory = false) {}
        }
    }

    private fun cacheJsOrCss(url: String, response: Response) {
        val stream = response.body?.byteStream() ?: return
        while (stream.read() != -1);
        logInfo("预加载完成jsOrCss: $url")
    }

    private fun buildWebResponse(
        mimeType: String?, reason: String?, status: Int?,
        stream: InputStream?, headers: Headers?,
    ): WebResourceResponse? {
        // A missing MIME type, status or stream yields null, so WebView loads the resource itself.
        val mime = mimeType ?: run { stream?.close(); return null }
        status ?: return null
        stream ?: return null
        return WebResourceResponse(mime, "UTF-8", stream).apply {
            // setStatusCodeAndReasonPhrase does not accept 3xx codes, so a 304 answered from the
            // cache is reported as 200.
            val code = if (status == 304) 200 else status
            val phrase = if (TextUtils.isEmpty(reason)) "OK" else reason ?: "OK"
            setStatusCodeAndReasonPhrase(code, phrase)
            val headersMap = LinkedHashMap<String, String>()
            // A repeated header name keeps only its last value.
            headers?.forEach { headersMap[it.first] = it.second }
            setResponseHeaders(headersMap)
        }
    }

    //后台发起请求，无须关注响应结果
    private fun fetchUrl(url: String) {
        val request = Request.Builder().url(url).build()
        // CacheManager.requestAsync closes the response once this log line runs.
        CacheManager.requestAsync(request) { response ->
            logInfo("requestParamsUrl: ${response?.isSuccessful} $url")
        }
    }

    //recursion 需要递归, cacheMemory 需要预加载到内存
    private fun requestResource(
        data: PreloadData,
        recursion: Boolean,
        cacheMemory: Boolean,
        callback: (Boolean) -> Unit
    ) {
        val url = data.originalUrl
        logInfo("requestResInner url = $url recursion = $recursion cacheMemory = $cacheMemory")
        if (url.isNullOrEmpty()) {
            logInfo("requestResInner url is empty")
            callback(false)
            return
        }
        if (!UrlUtils.isHttpUrl(url) || UrlUtils.isTrackerUrl(url)) {
            logInfo("requestResInner url is not http or is ad")
            callback(false)
            return
        }
        // getFileExtensionFromUrl returns an empty string for URLs without a recognizable
        // extension.
        val ext = MimeTypeMap.getFileExtensionFromUrl(url)
        if (!cacheMemory && !extensions.contains(ext)) {
            logInfo("requestResInner ext = $ext is not support")
            callback(false)
            return
        }
        // Memory mode skips pages already held or still in flight. It marks this URL as in flight
        // until its response arrives.
        if (cacheMemory) {
            if (isPreloaded(url)) {
                logInfo("requestResInner url = $url has been loaded")
                callback(false)
                return
            }
            if (memoryCache.containsUrl(url)) {
                logInfo("requestResInner url = $url is loading")
                callback(false)
                return
            }
            memoryCache.addUrl(url)
        } else if (recursion) {
            if (loadedUrls.contains(url)) {
                logInfo("requestResInner url = $url has been loaded")
                callback(false)
                return
            }
            loadedUrls.add(url)
        }
        // When paramsUrl is present it is what gets fetched, while the original URL stays the key
        // for the caches and for repeat checks.
        val request = Request.Builder()
            .url(data.paramsUrl ?: url)
            .build()
        CacheManager.requestAsync(request) { response ->
            if (cacheMemory) memoryCache.removeUrl(url)
            if (response == null) {
                callback(false)
                return@requestAsync
            }
            if (!response.isSuccessful) {
                logInfo("not success: $url[${response.code}]")
                callback(false)
                return@requestAsync
            }
            if (cacheMemory || UrlUtils.isHtmlExt(ext)) {
                cacheHtml(url, response, recursion, cacheMemory)
                callback(true)
                return@requestAsync
            } else {
                // A response served from the cache means this file was already stored, so it does
                // not count as newly preloaded.
                if (response.cacheResponse != null) {
                    logInfo("has cache: $url")
                    callback(false)
                    return@requestAsync
                }
                if (UrlUtils.isJsExt(ext) || UrlUtils.isCssExt(ext)) {
                    cacheJsOrCss(url, response)
                    callback(true)
                    return@requestAsync
                }
            }
            callback(false)
        }
    }

    //拦截html中的请求,改为去OKHttpClient中获取本地缓存,没有本地缓存则返回空响应
    fun interceptRequest(request: WebResourceRequest?): WebResourceResponse? {
        request ?: return null
        val urlStr = (request.url ?: return null).toString()
        return try {
            val start = System.currentTimeMillis()
            val mimeType: String? = UrlUtils.getMimeType(urlStr)
            // Lookup order is memory HTML first, then the scanned disk entries, then a synchronous
            // request through the caching client.
            val html = memoryCache.getHtml(urlStr)
            if (!html.isNullOrEmpty()) {
                logCost("from memory $urlStr", start)
                // html.toByteArray() encodes as UTF-8, which matches the encoding buildWebResponse
                // declares.
                return buildWebResponse(
                    mimeType, "OK", 200, ByteArrayInputStream(html.toByteArray()), null
                )
            } else if (!CacheManager.getCacheNames().contains(urlStr.encodeUtf8().md5().hex())) {
                //采用URL的md5的hex形式匹配缓存文件名
                //不存在这个缓存文件直接返回null
                return null
            }
            // The WebView's own request headers are sent along with the trimmed URL.
            val newRequest = Request.Builder().url(urlStr.trim())
                .headers(request.requestHeaders.toHeaders()).build()
            val response = CacheManager.requestSync(newRequest)
            if (!response.isSuccessful) {
                logCost("from WebView(code=${response.code}) $urlStr", start)
                response.close()
                null
            } else if (response.cacheResponse == null) {
                logCost("from network $urlStr", start)
                buildWebResponse(
                    mimeType, response.message, response.code,
                    response.body?.byteStream(), response.headers
                )
            } else {
                logCost("from disk $urlStr", start)
                buildWebResponse(
                    mimeType, response.message, response.code,
                    response.body?.byteStream(), response.headers
                )
            }
        } catch (e: Exception) {
            // Any failure, including an IOException from requestSync, falls back to letting
            // WebView load the URL.
            logInfo("fetch ${request.url} error : $e")
            null
        }
    }

    fun isPreloaded(url: String): Boolean {
        return memoryCache.hasPage(url)
    }

    fun clearLoadedUrls() {
        loadedUrls.clear()
    }

    fun preloadAll(
        urls: List<PreloadData>,
        recursion: Boolean,
        cacheMemory: Boolean,
        callback: ((Boolean) -> Unit)?
    ) {
        // count tracks outstanding results, and the callback fires when it reaches zero with
        // whether any item succeeded. For example, three items reporting false, true and false
        // give true after the third. With an empty list the callback is never called.
        val count = AtomicInteger(urls.size)
        val success = AtomicBoolean(false)
        urls.forEach {
            requestResource(it, recursion, cacheMemory) { state ->
                if (state && !success.get()) {
                    success.set(true)
                    logInfo("requestResInner success")
                }
                if (count.decrementAndGet() <= 0) callback?.invoke(success.get())
            }
        }
    }

    fun resolveUrl(url: String): String {
        // A known redirect is returned at once, and the original URL is fetched again in the
        // background through fetchUrl.
        var result = memoryCache.getRedirect(url)
        if (!result.isNullOrEmpty()) {
            fetchUrl(url)
            return result
        }
        result = memoryCache.findRedirectTarget(url)
        if (!result.isNullOrEmpty()) fetchUrl(url)
        // When no redirect target is found, the input URL itself is returned.
        return result ?: url
    }
}
