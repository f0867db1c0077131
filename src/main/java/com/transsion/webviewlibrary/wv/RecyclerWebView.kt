package com.transsion.webviewlibrary.wv

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

import app.webcache.ResourcePreloader
import app.log2.WebViewLogger.logInfo
import app.webview.PreloadManager

/**
 * WebView whose loadUrl passes the URL through ResourcePreloader.resolveUrl before loading it,
 * unless PreloadManager.isDisabled is set.
 */
class RecyclerWebView(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : WebView(context, attrs, defStyleAttr) {

    private val cache: Map<Any?, Any> = mutableMapOf()

    /**
     * Applies the block to this instance and returns it, so setup calls can be chained.
     */
    fun configure(block: RecyclerWebView.() -> Unit): RecyclerWebView {
        return this.apply(block)
    }

    override fun loadUrl(url: String) {
        logInfo("loadUrl: $url")

        val finalUrl = if (PreloadManager.isDisabled) {
            url
        } else {
            ResourcePreloader.resolveUrl(url)
        }

        super.loadUrl(finalUrl)
    }
}
