/*
 * Provides WebViews from one lazily built WebViewEngine. The engine reads mode only when it is
 * constructed, so mode must be set before anything first touches the engine.
 */
package app.webview

import android.content.Context
import android.webkit.WebView
import app.webengine.WebViewEngine
import com.transsion.webviewlibrary.wv.RecyclerWebView

object WebViewManager {
    private val engineLazy = lazy {
        WebViewEngine(mode)
    }
    private val engine by engineLazy

    @JvmStatic
    fun createWebView(context: Context): RecyclerWebView = engine.newWebView(context)

    @JvmStatic
    fun createPreloadWebView(context: Context): RecyclerWebView = engine.newPreloadWebView(context)

    @JvmStatic
    var mode: Int = 1
        private set

    @JvmStatic
    fun setModeAndInit(context: Context, cacheSize: Int) {
        // mode is assigned before engine is first read, so a first call here builds the engine
        // with cacheSize. Once the engine exists, a new mode no longer affects it.
        mode = cacheSize
        engine.init(context)
    }

    @JvmStatic
    fun applySettings(view: WebView?, monitor: Boolean) {
        // A null view is ignored rather than passed to the engine.
        if (view == null) return
        engine.applySettings(view, monitor)
    }

    @JvmStatic
    fun obtainWebView(context: Context, isPreload: Boolean): RecyclerWebView = if (isPreload) {
        createPreloadWebView(context)
    } else {
        createWebView(context)
    }
}
