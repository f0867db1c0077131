/*
 * Bound service that takes preload requests over a Messenger and passes them to the resource
 * preloader. onBind creates the main-thread handler and sets up the cache client, and it also
 * initializes the WebView manager when an intent is present. Each message with what 100 updates
 * the two preload flags, unpacks a list of PreloadData and dispatches it. A finished preload
 * triggers another cache scan, and unbinding or destruction clears the preloader's loaded URLs.
 */
package com.transsion.webviewlibrary.service

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

import com.transsion.webviewlibrary.cache.PreloadData

import app.webcache.CacheManager
import app.webcache.ResourcePreloader
import app.log2.WebViewLogger.logDebug
import app.log2.WebViewLogger.logInfo
import app.webview.WebViewManager

class WebService : Service() {
    /**
     * Both flags start true and carry over between messages, so a message without a key keeps the
     * previous value.
     */
    private var isRecursion: Boolean = true
    private var isCacheMemory: Boolean = true

    private lateinit var messenger: Messenger

    private fun createMessageHandler(): Handler {
        // The handler is bound to the main looper, so requests run on the main thread; message
        // codes other than 100 are ignored.
        return object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    100 -> {
                        isRecursion = msg.data.getBoolean("key_is_recursion", isRecursion)
                        isCacheMemory = msg.data.getBoolean("key_is_cache_memory", isCacheMemory)
                        dispatchPreloadRequest(extractPreloadDataList(msg.data))
                    }
                }
            }
        }
    }

    private fun extractPreloadDataList(bundle: Bundle): ArrayList<PreloadData>? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelableArrayList(
                    "key_warmup_urls",
                    PreloadData::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelableArrayList("key_warmup_urls")
            }
        } catch (e: Exception) {
            logDebug("getPreloadDataList error:", e)
            null
        }
    }

    private fun dispatchPreloadRequest(list: List<PreloadData>?) {
        if (list == null) return

        logInfo("receive preload request,urls size: ${list.size} isRecursion:$isRecursion isCacheMemory:$isCacheMemory")

        // The cache files are rescanned only when the callback reports isFinish as true.
        ResourcePreloader.preloadAll(list, isRecursion, isCacheMemory) { isFinish ->
            if (isFinish) {
                CacheManager.scanCacheFilesAsync()
            }
        }
    }

    private fun configureCache(intent: Intent?) {
        CacheManager.apply {
            initClient()
            scanCacheFilesAsync()
        }

        // The cache client is set up even when the intent is null; only WebViewManager
        // initialization is skipped.
        intent ?: return

        // cacheSize falls back to 1 when the extra is absent.
        WebViewManager.setModeAndInit(
            context = application,
            cacheSize = intent.getIntExtra("key_cache_max_count", 1)
        )
    }

    override fun onBind(intent: Intent?): IBinder {
        messenger = Messenger(createMessageHandler())

        configureCache(intent)

        return messenger.binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        ResourcePreloader.clearLoadedUrls()

        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        ResourcePreloader.clearLoadedUrls()

        super.onDestroy()
    }

}
