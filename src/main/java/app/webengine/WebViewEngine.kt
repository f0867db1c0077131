package app.webengine

import android.content.Context
import android.content.MutableContextWrapper
import android.view.ViewGroup
import android.webkit.WebView
import com.transsion.webviewlibrary.wv.RecyclerWebView

/**
 * Makes the web views of the article pages and keeps up to maxCount finished ones for reuse, so
 * that the next page opens without creating a web view.
 */
class WebViewEngine(private val maxCount: Int) {

    private val pool = ArrayDeque<RecyclerWebView>()
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun newWebView(context: Context): RecyclerWebView {
        val view = pool.removeFirstOrNull() ?: return RecyclerWebView(MutableContextWrapper(context), null, 0)
        (view.context as MutableContextWrapper).baseContext = context
        return view
    }

    fun newPreloadWebView(context: Context): RecyclerWebView =
        RecyclerWebView(MutableContextWrapper(context.applicationContext), null, 0)

    /**
     * Takes a web view back when its screen closes: it is cleared and kept for reuse while the
     * pool has room (recycle), else destroyed.
     */
    fun applySettings(view: WebView, recycle: Boolean) {
        (view.parent as? ViewGroup)?.removeView(view)
        view.stopLoading()
        view.loadUrl("about:blank")
        view.clearHistory()
        val context = view.context
        if (recycle && view is RecyclerWebView && context is MutableContextWrapper && pool.size < maxCount) {
            context.baseContext = appContext ?: context.baseContext.applicationContext
            pool.addLast(view)
        } else {
            view.destroy()
        }
    }
}
