/*
 * Shows the privacy agreement page in a WebView, using the load, error and success handling
 * inherited from BaseWebActivity. onCreate calls retryLoad at once, and attachWebView builds the
 * WebView, sending its progress to updateProgress and its navigations through goToNext. Progress
 * of exactly 100 hides the bar and reports success; a main-frame load error reports onPageError,
 * and SSL errors cancel the load. The first recorded history entry clears the back list once per
 * instance, and onDestroy calls ActivityKiller.freeMemory.
 */
package com.transsion.magazineservice.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.dialog.ProgressListener;
import app.aod.WebViewUtil;
import app.activity.ActivityKiller;
import app.log.DebugLog;
import device.DeviceUtils;

public class PrivacyPolicyActivity extends BaseWebActivity {
    private static final String TAG = "PrivacyPolicyActivity";
    /**
     * Never set back to true, so history is cleared only once for the life of this activity.
     */
    private boolean clearHistoryPending = true;

    private final ProgressListener progressListener = progress -> updateProgress(progress);

    @Override
    public void attachWebView(FrameLayout containerLayout) {
        // If the container already has children, they are removed and the method returns without
        // building a WebView, leaving the container empty.
        if (containerLayout.getChildCount() > 0) {
            DebugLog.debug(TAG, "added webview return");
            containerLayout.removeAllViews();
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView = WebViewUtil.createWebView(progressListener, this, true, false);
        webView.setLayoutParams(params);
        // A view that already has a parent cannot be added to another ViewGroup, so it is detached
        // first.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        containerLayout.addView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                DebugLog.warn(TAG, "onReceivedError: " + description + " ---- " + failingUrl + " ---- " + errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (WebViewUtil.isSpecialUrl(url)) return true;
                return goToNext(url, WebViewUtil.extractHost(url));
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugLog.warn(TAG, "onReceivedError isForMainFrame:" + request.isForMainFrame());
                // Only main-frame failures switch the page to its error state; no error code is
                // stored.
                if (request.isForMainFrame()) {
                    onPageError();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String url = uri.toString();
                DebugLog.warn(TAG, "shouldOverrideUrlLoading: " + uri);
                if (WebViewUtil.isSpecialUrl(url)) {
                    DebugLog.warn(TAG, "url isEmpty or : " + uri);
                    return true;
                }
                return goToNext(url, uri.getHost());
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                DebugLog.info(TAG, " doUpdateVisitedHistory url: " + url);
                super.doUpdateVisitedHistory(view, url, isReload);
                // The first visited entry clears the back list so that back navigation does not
                // return to earlier pages.
                if (clearHistoryPending) {
                    DebugLog.info(TAG, "clearHistory");
                    clearHistoryPending = false;
                    view.clearHistory();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DebugLog.debug(TAG, "onPageFinished");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.debug(TAG, "onPageStarted");
            }

            @Override
            public void onReceivedHttpError(
                    WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.warn(TAG, "onReceivedHttpError : " + request.getUrl() +
                        "--------getStatusCode:" + errorResponse.getStatusCode());
            }

            @Override
            public void onReceivedSslError(
                    WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // Does not load the page
                DebugLog.info(TAG, "onReceivedSslError");
            }
        });
    }

    private void updateProgress(int newProgress) {
        DebugLog.debug(TAG, "base newProgress： " + newProgress);
        if (progressBar != null) {
            // The bar tracks the value directly; only exactly 100 hides it and calls
            // onPageSucceeded, so 99 leaves the bar showing.
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                onPageSucceeded();
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.setupWindow(this);
        // Starts loading with no consent check, because this page is how the agreement text is
        // read.
        retryLoad();
        DebugLog.debug(TAG, "onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.debug(TAG, "onDestroy");
        // Called after the base teardown, once the activity is destroyed.
        ActivityKiller.freeMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs; the page that is already loaded stays as it is.
        DebugLog.debug(TAG, "onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.debug(TAG, "onResume");
    }

}
