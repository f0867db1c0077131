/*
 * A full-screen, transparent DialogFragment that hosts a WebView with a progress bar and a
 * retry-able error view. onCreate takes a preset WebView from setPendingWebView or builds one
 * through WebViewUtil and installs a WebViewClient. onCreateView then places that WebView in the
 * layout's frame. Navigation goes through handleUrl into WebViewUtil, which can store the url that
 * retry reloads. The hasError flag links the error callbacks to the page-finished callback so a
 * failed main-frame load keeps its error view, back steps through history or closes the dialog,
 * and onDestroy tears the WebView down.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressListener;
import app.aod.WebViewUtil;

import com.transsion.magazineservice.R;

import app.log.DebugLog;

public class WebViewDialog extends DialogFragment {
    private static final String TAG = "WebViewDialogFragment";
    /**
     * webView is the view in use. pengdingWebView is an optional prebuilt view that onCreate
     * adopts instead of creating one. releaseWebView nulls both.
     */
    private WebView webView, pengdingWebView;
    private View errorView;
    private FrameLayout containerLayout;
    /**
     * Set by a main-frame load error and cleared by retry or back navigation. While it is true,
     * hideErrorView does nothing.
     */
    private boolean hasError;
    private String url;
    private ProgressBar progressBar;
    /**
     * Passed to WebViewUtil.createWebView only when no pending view exists. progressBar stays null
     * until onCreateView, so earlier progress is ignored. Example: 35 sets the bar and shows it if
     * hidden; 100 hides it.
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(int newProgress) {
            DebugLog.debug(TAG, "WebViewDialogFragment newProgress： " + newProgress);
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Needs containerLayout, so it runs from onCreateView. Old children are cleared, and the
     * WebView is detached from any earlier parent, because Android throws when adding a view that
     * already has a parent.
     */
    private void addWebView() {
        DebugLog.debug(TAG, "addWebView()");
        if (webView == null) {
            return;
        }
        if (containerLayout.getChildCount() > 0) {
            DebugLog.debug(TAG, "added webview return");
            containerLayout.removeAllViews();
        }
        ViewParent viewParent = webView.getParent();
        if (viewParent != null) {
            ViewGroup parent = (ViewGroup) viewParent;
            parent.removeView(webView);
        }
        containerLayout.addView(webView);
    }

    private void showErrorView() {
        hasError = true;
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returning true means the WebView does not load the url itself. A missing view or activity
     * blocks the load. Otherwise WebViewUtil decides, and it gets a callback that stores a url for
     * retry.
     */
    private boolean handleUrl(String url, String host) {
        DebugLog.debug(TAG, "goToNext:" + url + "   host: " + host);
        if (webView == null) {
            DebugLog.warn(TAG, "goToNext: mWebView is null, return true");
            return true;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            DebugLog.warn(TAG, "goToNext: activity is null, return true");
            return true;
        }
        return WebViewUtil.handleUrlLoading(activity, webView, progressBar, url, host, url1 -> setUrl(url1));
    }

    private void setUrl(String url1){
        this.url = url1;
    }

    /**
     * The error view is not hidden here. Clearing hasError lets hideErrorView run when the reload
     * finishes.
     */
    private void onRetryClicked(View v) {
        hasError = false;
        webView.loadUrl(url);
    }

    private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting only on key release handles each press once. Returning true consumes it, whether
        // the WebView went back a page or the dialog closed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (webView.canGoBack()) {
                hasError = false;
                webView.goBack();
            } else {
                WebViewUtil.getInstance().removeFragment(this);
                dismiss();
            }
            return true;
        }
        return false;
    }

    /**
     * Runs from onPageFinished. The hasError guard keeps the error view up when a failed
     * main-frame load still reports finishing.
     */
    private void hideErrorView() {
        if (hasError) {
            return;
        }
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }


    /**
     * Clients are detached first, so teardown triggers no callbacks into this fragment. The view
     * is then blanked, cleared and destroyed. The null check makes repeated calls harmless.
     */
    public void releaseWebView() {
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.stopLoading();
            webView.clearFormData();
            webView.clearHistory();
            webView.clearSslPreferences();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
            pengdingWebView = null;
        }
    }

    /**
     * Takes effect only if called before onCreate, which is where the pending view is adopted.
     */
    public void setPendingWebView(WebView pengdingWebView) {
        this.pengdingWebView = pengdingWebView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        DebugLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (pengdingWebView != null) {
            webView = pengdingWebView;
        } else {
            webView = WebViewUtil.createWebView(progressListener, getActivity(), true, true);
        }
        // With no view to show, the dialog closes at once and no client is installed.
        if (webView == null) {
            dismiss();
            return;
        }
        webView.setLayoutParams(layoutParams);

        // Both overloads of each navigation and error callback are overridden, covering the older
        // string-based API and the request-based one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DebugLog.debug(TAG, "onReceivedError: " + description + " ---- " + failingUrl + " ---- " + errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url1) {
                // Special urls return true, so the WebView never loads them.
                if (WebViewUtil.isSpecialUrl(url1)) {
                    return true;
                }
                return handleUrl(url1, WebViewUtil.extractHost(url1));
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugLog.debug(TAG, "onReceivedError isForMainFrame:" + request.isForMainFrame());
                // Only main-frame failures replace the page with the error view. Failed
                // subresources leave the page visible.
                if (request.isForMainFrame()) {
                    showErrorView();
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
                return handleUrl(url, uri.getHost());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideErrorView();
                DebugLog.debug(TAG, "onPageFinished： " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.debug(TAG, "onPageStarted： " + url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.debug(TAG, "onReceivedHttpError : " + request.getUrl() + "--------getStatusCode:" + errorResponse.getStatusCode());
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
                DebugLog.debug(TAG, "onReceivedSslError");
            }

        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DebugLog.debug(TAG, "onCreateView");
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The no-title feature must be requested before content is added to the dialog, which
            // is why it comes first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.fragment_web_layout, container);
        containerLayout = view.findViewById(R.id.fl_webview);
        progressBar = view.findViewById(R.id.pb_web);
        // The WebView can be attached only after containerLayout is found. errorView is looked up
        // later, so an early hide or show skips it through its null check.
        addWebView();
        errorView = view.findViewById(R.id.net_error);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(v -> {
            onRetryClicked(v);
        });
        return view;
    }


    @Override
    public void onDestroy() {
        DebugLog.debug(TAG, "onDestroy");
        super.onDestroy();
        // The WebView is released after the base teardown, and it is not reused after this.
        releaseWebView();
    }


    @Override
    public void onResume() {
        DebugLog.debug(TAG, "onResume");
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The listener is set again on every resume. Because the dialog is not cancelable,
            // this is the only path that handles back.
            dialog.setOnKeyListener((dialog2, keyCode, event) -> {
                return onBackKey(dialog2, keyCode, event);
            });
        }
    }


    @Override
    public void onStart() {
        DebugLog.debug(TAG, "onStart");
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            Window window = dialog.getWindow();
            if (null != window) {
                // A transparent background, full-size layout and zero dim make the dialog cover
                // the screen without darkening what is behind it.
                window.setBackgroundDrawable(new ColorDrawable(0x00000000));
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.dimAmount = 0.0f;
                window.setAttributes(params);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // Back and outside taps no longer cancel the dialog; onBackKey decides instead.
                setCancelable(false);
            }
        }
    }
}
