package app.webview

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.log2.UrlUtils
import app.log2.WebViewLogger
import app.utils2.AppUtils.getAppContext
import app.webcache.ResourcePreloader
import app.webcache.ServiceWebCache
import app.webcache.SingleWebCache
import app.webcache.WebCacheApi
import com.transsion.webviewlibrary.cache.PreloadData
import java.util.concurrent.Executor

object PreloadManager {
    var engine: WebCacheApi? = null
        private set

    /**
     * Volatile because setSupported may flip it from any thread; every entry point rechecks it.
     */
    @Volatile
    private var disabled: Boolean = false
    val isDisabled get() = disabled

    @JvmStatic
    fun init(context: Context) {
        initEngine(context, 1)
    }

    @JvmStatic
    fun initEngine(context: Context, mode: Int) {
        if (isDisabled) return
        // Binds the application context, so no Activity is held by the engine.
        engine?.bind(context.applicationContext, mode)
    }

    @JvmStatic
    fun trimCache(context: Context) {
        engine?.unbind(context.applicationContext)
    }

    @JvmStatic
    fun interceptRequest(request: WebResourceRequest?): WebResourceResponse? {
        if (isDisabled) return null
        return engine?.interceptRequest(request)
    }

    /**
     * pending is only touched inside runOnMainThread and the delayed flush task.
     */
    private val pending = WebViewLogger.newBoundedList<PreloadData>(3)
    private val flushTask = Runnable { flushPending() }

    private fun flushPending() {
        if (pending.isEmpty()) return
        WebViewLogger.logDebug("fixedSizeBlock: $pending")
        // Copied before clear because the preload runs in a main-thread block that may execute
        // later.
        ArrayList(pending).preload()
        pending.clear()
    }

    @JvmStatic
    fun hasCacheMemory(url: String): Boolean {
        if (isDisabled) return false
        return ResourcePreloader.isPreloaded(url)
    }

    @JvmStatic
    fun setup(
        debug: Boolean,
        context: Context,
        executor: Executor?
    ) {
        setupWithOptions(debug, context, executor, true, 1)
    }

    @JvmStatic
    fun setupWithOptions(
        debug: Boolean,
        context: Context,
        executor: Executor?,
        useService: Boolean,
        webCacheMode: Int,
    ) {
        // Only the first setup call takes effect; later options are ignored.
        if (engine != null) {
            return
        }

        WebViewLogger.setDebugEnabled(debug)
        if (executor != null) {
            UrlUtils.setExecutor(executor)
        }
        engine = if (useService) {
            ServiceWebCache()
        } else {
            SingleWebCache()
        }
        initEngine(context, webCacheMode)
    }

    @JvmStatic
    fun preload(url: PreloadData) {
        if (isDisabled) return
        listOf(url).preload()
    }

    @JvmStatic
    fun List<PreloadData>.preload() {
        preload(true, true)
    }

    @JvmStatic
    fun <T> List<T>.preload(block: T.() -> PreloadData?) {
        preload(1, block)
    }

    @JvmStatic
    fun <T> List<T>.preload(count: Int, block: T.() -> PreloadData?) {
        if (isDisabled) return
        // Null results are dropped before limit, so they do not use up count.
        val list = mapNotNull {
            it.block()
        }.take(count)

        list.preload(true, true)
    }

    @JvmStatic
    fun List<PreloadData>.preload(global: Boolean, preload: Boolean) {
        if (isDisabled) return
        WebViewLogger.runOnMainThread {
            val context = getAppContext()
            // Rebinds the engine with mode 1 before every preload.
            init(context)
            WebViewLogger.logDebug("preload urls: $this")
            engine?.preload(this, global, preload)
        }
    }

    @JvmStatic
    fun preloadData(url: PreloadData) {
        if (isDisabled) return
        listOf(url).preloadData()
    }

    @JvmStatic
    fun List<PreloadData>.preloadData() {
        if (isDisabled) return
        WebViewLogger.runOnMainThread {
            forEach { pending.add(it) }
            // Items are batched in pending and handed to preload together when flushTask runs.
            WebViewLogger.postDelayedOnMain(flushTask)
        }
    }

    @JvmStatic
    fun setSupported(supported: Boolean) {
        disabled = !supported
        WebViewLogger.logDebug("notSupport: $disabled")
    }

    @JvmStatic
    fun createPreloadData(url: String?, data: String?): PreloadData = PreloadData(url, data)
}
