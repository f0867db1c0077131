package app.webcache

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.transsion.webviewlibrary.cache.PreloadData

/**
 * The web page cache that PreloadManager drives: in the web service's process (ServiceWebCache)
 * or in this one (SingleWebCache).
 */
interface WebCacheApi {

    fun bind(context: Context, cacheMaxCount: Int)

    fun unbind(context: Context)

    fun preload(urls: List<PreloadData>, isRecursion: Boolean, isCacheMemory: Boolean)

    fun interceptRequest(request: WebResourceRequest): WebResourceResponse?
}
