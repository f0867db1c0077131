/*
 * Routes URL loads and window-open requests for WebViews shown on the lock screen.
 * handleUrlLoading decides for each URL whether to block it with a dialog, pass a non-http scheme
 * to an app launcher, wait for keyguard unlock before loading, upgrade http to https, or let the
 * WebView load it. createWebView gets a WebView from WebViewManager and installs
 * MultiWindowChromeClient. When the multiple-windows setting is on, that client opens child
 * windows as WebViewDialog fragments; when it is off, it loads the link in place. The singleton
 * holds the stack of open dialogs and the FragmentManager, and setFragmentManager must be called
 * before any child window can be shown.
 */
package app.aod;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import app.dialog.ProgressListener;
import app.dialog.WebViewDialog;
import app.dialog2.CompatibleDialogUtil;
import app.dialog2.DialogBuilder;
import app.log.DebugLog;
import app.util.AppLauncher;
import app.util.UrlFilter;
import app.utils.LockScreenSettings;
import app.webview.WebViewManager;

import com.google.android.gms.ads.MobileAds;
import com.transsion.magazineservice.R;
import com.transsion.webviewlibrary.wv.RecyclerWebView;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

public class WebViewUtil {

    private static final String TAG = "WebViewUtil";
    /**
     * Stack of child-window dialogs in opening order, with the topmost as the last element.
     * closeTopFragment pops from the end, and handleCreateWindow refuses new windows once it holds
     * five entries. The list is not synchronized.
     */
    private final List<WebViewDialog> dialogFragments = new ArrayList<>();
    /**
     * Null until setFragmentManager is called, and while it is null handleCreateWindow opens no
     * child windows.
     */
    private FragmentManager fragmentManager;
    // 需要先解锁再加载的域名
    private final static List<String> hostWhitelist = ImmutableListUtils.toImmutableList(new String[]{
        "adssettings.google.com",
        "accounts.google.com",
        "myaccount.google.com",
        "mail.google.com",
        "drive.google.com",
        "docs.google.com",
        "play.google.com",
        "m.facebook.com",
        "facebook.com",
        "mobile.facebook.com",
        "fb.com",
        "messenger.com",
        "ca.linkedin.com",
        "www.facebook.com",
        "www.instagram.com",
        "instagram.com",
        "m.youtube.com",
        "youtube.com",
        "youtu.be",
        "www.youtube.com",
        "www.linkedin.com",
        "www.linkedin.cn",
        "www.tiktok.com",
        "vm.tiktok.com",
        "www.tiktokv.com",
        "user",
        "api.whatsapp.com",
        "web.whatsapp.com",
        "whatsapp.com",
        "www.whatsapp.com",
        "m.whatsapp.com",
        "mobile.whatsapp.com",
        "wa.me",
        "chat.whatsapp.com",
        "business.whatsapp.com",
        "twitter.com",
        "x.com",
        "www.twitter.com",
        "www.x.com",
        "mobile.twitter.com",
        "m.twitter.com",
        "help.x.com",
        "t.co",
        "bsky.app",
        "www.pinterest.com",
        "vk.com",
        "id.vk.com",
        "dev.vk.com"
    });
    /**
     * isAccountHost does an exact match against this list. handleUrlLoading checks it before the
     * internal-host list, so accounts.google.com takes the unlock-then-TWA path when a page is
     * already loaded. It falls through to the internal-host path when no page is loaded, because
     * that host is in both lists.
     */
    private static final List<String> accountHosts = SingletonListUtils.singletonList(
        "accounts.google.com"
    );

    /**
     * Private, so the only instance is the one created by SingletonHolder.
     */
    private WebViewUtil() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the instance, on the
     * first getInstance call. Class initialization makes sure only one instance exists across
     * threads.
     */
    private abstract static class SingletonHolder {
        private static final WebViewUtil instance = new WebViewUtil();
    }

    public static String appendVersionParam(String url) {
        DebugLog.info(TAG, "origin url:" + url);
        String newUrl = url;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String key = "appVerName";
            String oldVerName = uri.getQueryParameter(key);
            if (TextUtils.isEmpty(oldVerName)) {
                String verName = "15.1.2.26111";
                Uri newUri = uri.buildUpon().appendQueryParameter(key, verName).build();
                newUrl = newUri.toString();
                DebugLog.info(TAG, "appended url:" + newUrl);
            }
        }
        return newUrl;
    }

    /**
     * Reads the URL from a copy of the back/forward history. Returns null for a null view, or for
     * an empty history that has no current item.
     */
    public static String getCurrentUrl(WebView scrollWebView) {
        if (scrollWebView == null) {
            return null;
        }
        String url;
        WebBackForwardList webBackForwardList = scrollWebView.copyBackForwardList();
        WebHistoryItem currentItem = webBackForwardList.getCurrentItem();
        url = currentItem != null ? currentItem.getUrl() : null;
        DebugLog.info(TAG, "currentUrl: " + url);
        return url;
    }

    public static WebViewUtil getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Reads the multiple-windows flag once, defaulting to true, and fixes it into this WebView's
     * settings. isOnlyInstance is passed through to WebViewManager. shouldResetContext only
     * decides whether the view is registered with MobileAds.
     */
    public static WebView createWebView(ProgressListener progressListener, Context context,
                                     boolean isOnlyInstance, boolean shouldResetContext) {
        boolean supportMuliWindows = LockScreenSettings.getDataBox().getBoolean("web_support_multiple_windows", true);
        DebugLog.debug(TAG, "getWebView , supportMultipleWindows: " + supportMuliWindows);
        return WebViewManager.obtainWebView(context, isOnlyInstance)
                .configure(webView -> WebViewUtil.configureWebView(supportMuliWindows,
                                progressListener, shouldResetContext, webView));
    }

    public static boolean handleUrlLoading(Activity activity,
                                        WebView webView, ProgressBar progressBar, String url, String host,
                                        final UrlCallback callback) {
        if (UrlFilter.isInBlackList(webView.getContext(), url)) {
            showBlockAccessDialog(activity);
            return true;
        }
        if (url != null && !url.startsWith("http:") && !url.startsWith("https:")) {
            List<String> listStr = Collections.singletonList(url);
            AppLauncher.launchInWebView(activity, false, listStr, null, webView);
            return true;
        }
        // Checks webView.getUrl(), the page already shown, rather than the requested url, so
        // TwaUrlLauncher opens the current page.
        if (isAccountHost(host) && !TextUtils.isEmpty(webView.getUrl())) {
            UnlockUtil.unlockKeyguard(activity, new UnlockUtil.UnlockCallback() {
                @Override
                public void onSucceeded() {
                    TwaUrlLauncher.launch(activity, true, webView.getUrl());
                }

                @Override
                public void onFailed() {
                    hideBar(progressBar);
                }
            });
            return true;
        } else if (isInternalHost(host)) {
            // The WebView does not load the URL itself. After a successful unlock, the URL is
            // posted to the view's queue and loaded.
            webView.stopLoading();
            UnlockUtil.unlockKeyguard(activity, new UnlockUtil.UnlockCallback() {

                // Skips empty URLs, so an internal host arriving with a null url unlocks but loads
                // nothing.
                private static void loadUrlIfPresent(String url, WebView webView) {
                    if (!TextUtils.isEmpty(url)) {
                        webView.loadUrl(url);
                    }
                }

                @Override
                public void onSucceeded() {
                    // The callback sees the URL before the load is queued.
                    if (callback != null) {
                        callback.onUrl(url);
                    }
                    webView.post(() -> loadUrlIfPresent(url, webView));
                }

                @Override
                public void onFailed() {
                    hideBar(progressBar);
                }
            });
            return true;
        } else if (url != null && url.startsWith("http://")) {
            String httpsUrl = url.replace("http://", "https://");
            if (callback != null) {
                callback.onUrl(httpsUrl);
            }
            webView.loadUrl(httpsUrl);
            return true;
        } else {
            if (callback != null) {
                callback.onUrl(url);
            }
            // false gives the load back to the WebView unchanged, and the callback still gets the
            // original URL, which may be null.
            return false;
        }
    }

    private static void hideBar(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Exact, case-sensitive string match, so m.instagram.com or MAIL.GOOGLE.COM does not match
     * even though listed variants do.
     */
    public static boolean isInternalHost(String host) {
        return hostWhitelist.contains(host);
    }

    public static boolean isAccountHost(String host) {
        return accountHosts.contains(host);
    }

    /**
     * Runs as WebViewManager's configure lambda and returns a Kotlin Unit-typed null to fit its
     * return type. The chrome client is an inner instance of the singleton, so every WebView built
     * here shares one dialog stack and FragmentManager.
     */
    private static Unit configureWebView(boolean supportMuliWindows, ProgressListener progressListener, boolean shouldResetContext, RecyclerWebView recyclerWebView) {
        WebSettings webSettings = recyclerWebView.getSettings();
        webSettings.setSupportMultipleWindows(supportMuliWindows);
        recyclerWebView.setWebChromeClient(WebViewUtil.getInstance().new MultiWindowChromeClient(progressListener));
        if (shouldResetContext) {
            MobileAds.registerWebView(recyclerWebView);
        }
        return null;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Returns an empty string instead of null when the URL has no host, such as a relative path,
     * or when parsing throws.
     */
    public static String extractHost(final String url) {
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            return host != null ? host : "";
        } catch (Exception ex) {
            return "";
        }
    }
    public static boolean isSpecialUrl(final String url) {
        return TextUtils.isEmpty(url) || url.startsWith("javascript") || url.startsWith("file");
    }

    /**
     * Shows a cancelable notice that closes on OK, back or an outside touch. The context must be
     * able to host a dialog, and handleUrlLoading passes its Activity.
     */
    public static void showBlockAccessDialog(Context context) {
        DialogBuilder builder = CompatibleDialogUtil.createBuilder(context);
        builder.setTitle(R.string.notify_title);
        builder.setMessage(context.getResources().getString(R.string.mgz_block_access_tip));
        builder.setCancelable(true).setCanceledOnTouchOutside(true);
        builder.setPositiveButton(android.R.string.ok, (d, w) -> dismissDialog(d, w));
        builder.show();
    }

    /**
     * Non-static inner class: every instance reads and updates the singleton's dialog stack and
     * FragmentManager as pages open and close windows. It also forwards load progress to the
     * listener given at creation.
     */
    class MultiWindowChromeClient extends WebChromeClient {
        private ProgressListener progressListener;

        public MultiWindowChromeClient(ProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (this.progressListener != null) {
                this.progressListener.onProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Returns true only after a child WebView has been created, shown in a new WebViewDialog
         * and handed back through resultMsg. On each false path the parent may instead load the
         * focused link itself. resultMsg.obj must be the WebViewTransport that WebView supplies.
         */
        private boolean handleCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            DebugLog.debug(TAG, "supportMultipleWindows: isDialog=" + isDialog + ", isUserGesture=" + isUserGesture);

            if (view == null || resultMsg == null || resultMsg.obj == null) {
                DebugLog.debug(TAG, "onCreateWindow: invalid params");
                return false;
            }

            String candidateUrl = null;
            try {
                // Asks the WebView for the href of the focused node and reads it from the url key
                // of the message bundle. Any failure is logged and leaves candidateUrl null.
                android.os.Handler handler = view.getHandler();
                // Uses Message.obtain() when the view has no handler, for example when it is
                // detached.
                Message nodeMsg = handler != null ? handler.obtainMessage() : Message.obtain();
                view.requestFocusNodeHref(nodeMsg);
                if (nodeMsg.getData() != null) {
                    candidateUrl = nodeMsg.getData().getString("url");
                }
            } catch (Throwable t) {
                DebugLog.debug(TAG, "onCreateWindow: requestFocusNodeHref error = " + t.getMessage());
            }

            DebugLog.debug(TAG, "onCreateWindow: candidate url = " + candidateUrl);

            // Allows at most five child dialogs. A sixth request, or any request before
            // setFragmentManager, loads the focused link in the parent view and returns false.
            if (fragmentManager == null || dialogFragments.size() >= 5) {
                DebugLog.debug(TAG, "onCreateWindow: fragmentManager unavailable or exceed max");
                if (!TextUtils.isEmpty(candidateUrl)) {
                    try {
                        view.loadUrl(candidateUrl);
                    } catch (Throwable t) {
                        DebugLog.debug(TAG, "onCreateWindow: fallback loadUrl error = " + t.getMessage());
                    }
                }
                return false;
            }

            try {
                Context ctx = view.getContext();
                // Unwraps a MutableContextWrapper so the child WebView is built from its base
                // context, not from the wrapper.
                Context base = (ctx instanceof MutableContextWrapper) ? ((MutableContextWrapper) ctx).getBaseContext() : ctx;
                // Both flags are true, so the child is registered with MobileAds and gets its own
                // MultiWindowChromeClient, which lets it open nested windows too.
                WebView newWebView = WebViewUtil.createWebView(progressListener, base, true, true);

                WebViewDialog dialog = new WebViewDialog();
                dialog.setPendingWebView(newWebView);
                // Added before show so the tag counts this dialog: the first child is tagged
                // WebViewDialog_1.
                dialogFragments.add(dialog);
                dialog.show(fragmentManager, "WebViewDialog_" + dialogFragments.size());

                // setWebView must come before sendToTarget so the opener receives the new WebView
                // as its window.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                DebugLog.debug(TAG, "onCreateWindow: child window created, size=" + dialogFragments.size());
                return true;
            } catch (Throwable t) {
                DebugLog.debug(TAG, "onCreateWindow: create child window error = " + t.getMessage());
                if (!TextUtils.isEmpty(candidateUrl)) {
                    try {
                        view.loadUrl(candidateUrl);
                    } catch (Throwable t2) {
                        DebugLog.debug(TAG, "onCreateWindow: final fallback loadUrl error = " + t2.getMessage());
                    }
                }
                return false;
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Read on every call, so a changed setting applies to later requests even in WebViews
            // configured with the old value.
            boolean supportMuliWindows = LockScreenSettings.getDataBox().getBoolean("web_support_multiple_windows", true);

            if (supportMuliWindows) {
                return handleCreateWindow(view, isDialog, isUserGesture, resultMsg);
            } else {
                // 不支持多窗口时，处理所有window open请求
                DebugLog.debug(TAG, "onCreateWindow ： " + isDialog);
                
                // A dialog-style request opens the parent's current page in a TWA after unlock,
                // not the popup's URL. This branch and the next one cast the view context to
                // MutableContextWrapper, so the view must have been created with one.
                if (isDialog) {
                    // 解锁后再启动
                    UnlockUtil.unlockKeyguard(((MutableContextWrapper)view.getContext()).getBaseContext(), new UnlockUtil.UnlockCallback() {
                        @Override
                        public void onSucceeded() {
                            String url = view.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                TwaUrlLauncher.launch(view.getContext(), true, url);
                            }
                        }
                    });
                } else {
                    // 非对话框模式：在当前WebView中加载URL（不启动新窗口）
                    Message hrefMsg = view.getHandler().obtainMessage();
                    view.requestFocusNodeHref(hrefMsg);
                    // Unlike handleCreateWindow, this path calls getHandler() with no null check,
                    // so it needs an attached view.
                    String url = hrefMsg.getData().getString("url");
                    
                    DebugLog.debug(TAG, "onCreateWindow url： " + url);
                    
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            // java.net.URI is used only to get the host, and a URL it rejects is
                            // logged and not loaded. An internal host stops the current load and
                            // loads only after unlock, matching handleUrlLoading. Any other host
                            // loads at once in the same view.
                            URI uri = new URI(url);
                            if (isInternalHost(uri.getHost())) {
                                view.stopLoading();
                                UnlockUtil.unlockKeyguard(((MutableContextWrapper)view.getContext()).getBaseContext(), new UnlockUtil.UnlockCallback() {
                                    @Override
                                    public void onSucceeded() {
                                        view.loadUrl(url);
                                    }
                                });
                            } else {
                                view.loadUrl(url);
                            }
                        } catch (Exception e) {
                            DebugLog.debug(TAG, "onCreateWindow e： " + e.getMessage());
                        }
                    }
                }
            }
            // Reports the request as handled even when nothing was loaded or an unlock is still
            // pending.
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Dismisses the most recently opened dialog, whichever window asked to close.
            WebViewUtil.this.closeTopFragment();
        }
    }

    /**
     * Pops before dismissing, so the stack shrinks even if dismiss throws. An empty stack does
     * nothing.
     */
    public void closeTopFragment() {
        try {
            if (dialogFragments.size() > 0) {
                WebViewDialog topDialog = dialogFragments.remove(dialogFragments.size() - 1);
                topDialog.dismiss();
            }
        } catch (Exception ex) {
            DebugLog.debug(TAG, "closeTopFragment: " + ex.getMessage());
        }
    }

    /**
     * Removes through the iterator to avoid ConcurrentModificationException. Each entry is dropped
     * even when its dismiss fails, so the list always ends up empty.
     */
    public void dismissAllFragments() {
        Iterator<WebViewDialog> iterator = dialogFragments.iterator();
        while (iterator.hasNext()) {
            WebViewDialog webViewDialog = iterator.next();
            try {
                webViewDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            iterator.remove();
        }
    }

    /**
     * Removes the first matching entry and leaves the stack unchanged if the fragment is absent.
     * Entries still in the list count toward the five-dialog limit.
     */
    public void removeFragment(WebViewDialog fragment) {
        dialogFragments.remove(fragment);
    }

    /**
     * Passing null turns child windows off again until a manager is set.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public interface UrlCallback {
        public void onUrl(String url);
    }
}
