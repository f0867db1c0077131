/*
 * Routes web-cache preloading through a bound service. bind starts binding and passes the cache
 * max count as an intent extra. preload sends url lists over the connection's Messenger. Without a
 * Messenger, preload queues the urls in pendingUrls and registers a connected callback that
 * flushes the queue. Request interception is answered locally by ResourcePreloader, not by the
 * service, and bound records whether unbind should call unbindService.
 */
package app.webcache

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.connection.GameServiceConnection
import app.log2.WebViewLogger
import com.transsion.webviewlibrary.cache.PreloadData
import com.transsion.webviewlibrary.service.WebService

class ServiceWebCache: WebCacheApi {

    private val connection = GameServiceConnection()
    private val pendingUrls = mutableListOf<PreloadData>()
    private var bound = false

    override fun preload(urls: List<PreloadData>, isRecursion: Boolean, isCacheMemory: Boolean) {
        try {
            val messenger = connection.getMessenger()
            if (messenger != null) {
                // Urls queued by earlier calls are sent first, together with the new ones, in one
                // message. The ArrayList copy is needed because the Bundle only accepts an
                // ArrayList of parcelables.
                sendToRemote(messenger, ArrayList(pendingUrls + urls), isRecursion, isCacheMemory)
                pendingUrls.clear()
            } else {
                // Not connected yet: queue the urls and send them once the service is bound.
                pendingUrls.addAll(urls)
                // Urls queued by several calls are flushed in one message that carries a single
                // call's isRecursion and isCacheMemory flags.
                connection.setConnectedCallback {
                    connection.getMessenger()?.let { msg ->
                        if(pendingUrls.isNotEmpty()){
                            sendToRemote(msg, ArrayList(pendingUrls), isRecursion, isCacheMemory)
                            pendingUrls.clear()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            WebViewLogger.logError("preload: send preload request", e)
        }
    }

    override fun bind(context: Context, cacheMaxCount: Int) {
        // A bind that is still connecting has no Messenger yet, so a second call made before
        // connection calls bindService again.
        if (connection.getMessenger() != null) {
            return
        }

        try {
            WebViewLogger.logDebug("bind web service...")
            val intent = Intent(context, WebService::class.java)
            intent.putExtra("key_cache_max_count", cacheMaxCount)
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            bound = true
        } catch (e: Exception) {
            WebViewLogger.logError("bind web service", e)
        }
    }

    override fun unbind(context: Context) {
        WebViewLogger.logDebug("unbind game web service...")
        try {
            // Unbinding is attempted only while a bind is outstanding. Failures are logged, not
            // rethrown.
            if (bound) {
                // The flag is cleared before unbindService, so an unbind that throws is not
                // attempted again on the next call.
                bound = false
                context.unbindService(connection)
            }
        } catch (e: Exception) {
            WebViewLogger.logError("destroy: unbind game web service", e)
        }
    }

    override fun interceptRequest(request: WebResourceRequest): WebResourceResponse? {
        return ResourcePreloader.interceptRequest(request)
    }

    private fun sendToRemote(messenger: Messenger, list: ArrayList<PreloadData>, isRecursion: Boolean, isCacheMemory: Boolean) {
        val data = Bundle().apply {
            putParcelableArrayList("key_warmup_urls", list)
            putBoolean("key_is_recursion", isRecursion)
            putBoolean("key_is_cache_memory", isCacheMemory)
        }
        val msg = Message.obtain(null, 100, 0, 0).apply {
            this.data = data
        }
        messenger.send(msg)
        WebViewLogger.logDebug("sendToRemote: send preload request")
    }
}
