/*
 * Serves caching in-process. bind initialises CacheManager and WebViewManager, and preload hands
 * urls to ResourcePreloader, rescanning the cache files when the callback reports a hit. unbind
 * only clears the record of loaded urls.
 */
package app.webcache

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.log2.WebViewLogger
import app.webview.WebViewManager
import com.transsion.webviewlibrary.cache.PreloadData

class SingleWebCache: WebCacheApi {

    override fun interceptRequest(request: WebResourceRequest): WebResourceResponse? {
        return ResourcePreloader.interceptRequest(request)
    }

    override fun preload(urls: List<PreloadData>, isRecursion: Boolean, isCacheMemory: Boolean) {
        ResourcePreloader.preloadAll(urls, isRecursion, isCacheMemory) { hasHit ->
            if (hasHit) {
                CacheManager.scanCacheFilesAsync()
            }
        }
    }

    override fun bind(context: Context, cacheMaxCount: Int) {
        WebViewLogger.logDebug("SingleCache create")
        val cacheManager = CacheManager
        val existClient = cacheManager.initClient()
        // When initClient reports an existing client, the cache scan and WebViewManager setup are
        // skipped, so repeated binds do not reinitialise.
        if(existClient){
            return
        }

        cacheManager.scanCacheFilesAsync()
        val appCtx = context.applicationContext
        WebViewManager.setModeAndInit(appCtx, cacheMaxCount)
    }

    override fun unbind(context: Context) {
        ResourcePreloader.clearLoadedUrls()
    }
}
