/*
 * Backs a ViewPager2 of web pages. setItems builds one Page per WebPagerItem, and onBindViewHolder
 * moves that Page's long-lived WebView into whichever PageHolder RecyclerView hands it for that
 * position. The host reports selection through setPageSelected and onScrollIdle, and back presses
 * through handleBackPressed. release passes each web view to WebViewManager.applySettings with
 * true and clears the fragment manager that setItems gave WebViewUtil. Each Page keeps its own
 * loaded flag, so load requests the URL at most once until reload, run by a tap on the error view,
 * clears it.
 */
package webpager;

import android.net.http.SslError;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.aod.WebViewUtil;
import app.log.DebugLog;
import app.webview.PreloadManager;
import app.webview.WebViewManager;

import com.transsion.lockscreen.common.bean.WebPagerItem;
import com.transsion.magazineservice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the multi-tab article screen, one web view each. A page loads its URL when it is
 * selected, or at once if its item asks to load on enter; pages not in front are paused.
 */
public class WebPagerAdapter extends RecyclerView.Adapter<WebPagerAdapter.PageHolder> {

    private static final String TAG = "WebPagerAdapter";

    private final AppCompatActivity activity;
    private final List<WebPagerItem> items = new ArrayList<>();
    /**
     * One page per item, by position, kept across rebinds so a page keeps what it loaded.
     */
    private final List<Page> pages = new ArrayList<>();
    /**
     * Position of the page in front. It is set by setItems and by setPageSelected(..., true) even
     * when no page exists there, so onScrollIdle range-checks it before use.
     */
    private int selectedPosition = 0;

    public WebPagerAdapter(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the pages: the old web views are given back, and position is the page in front.
     */
    public void setItems(List<WebPagerItem> newItems, int position) {
        // Releasing first also empties pages, so the loop below starts from an empty list and
        // pages lines up with items index for index.
        releasePages();
        items.clear();
        items.addAll(newItems);
        for (int i = 0; i < items.size(); i++) {
            pages.add(new Page(items.get(i)));
        }
        selectedPosition = position;
        // WebViewUtil holds the activity's fragment manager while these pages exist; release sets
        // it back to null.
        WebViewUtil.getInstance().setFragmentManager(activity.getSupportFragmentManager());
        // Every bound holder gets onBindViewHolder again and is paired with the new Page at its
        // position.
        notifyDataSetChanged();
    }

    public void setPageSelected(int position, boolean selected) {
        // An out-of-range position yields no page, but a selection still moves selectedPosition.
        Page page = position >= 0 && position < pages.size() ? pages.get(position) : null;
        if (selected) {
            selectedPosition = position;
        }
        // A page whose holder was never bound has no web view yet; it is loaded later by
        // onBindViewHolder, which compares against selectedPosition.
        if (page == null || page.webView == null) {
            return;
        }
        if (selected) {
            page.webView.onResume();
            // load does nothing once loaded is set, so selecting a page again resumes it without
            // fetching again.
            page.load();
        } else {
            page.webView.onPause();
        }
    }

    /**
     * Once a switch of pages has settled, the page in front is made sure to be loaded.
     */
    public void onScrollIdle() {
        // With loaded already true this is one check, so it costs little to call after every
        // settle.
        if (selectedPosition >= 0 && selectedPosition < pages.size()) {
            pages.get(selectedPosition).load();
        }
    }

    /**
     * Steps back in the history of the page in front; false when it has none.
     */
    public boolean handleBackPressed(ViewPager2 pager) {
        // The pager's current item is used, not selectedPosition; after release pages is empty, so
        // any index fails the check.
        int current = pager.getCurrentItem();
        if (current < 0 || current >= pages.size()) {
            return false;
        }
        WebView webView = pages.get(current).webView;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void release() {
        releasePages();
        items.clear();
        WebViewUtil.getInstance().setFragmentManager(null);
    }

    private void releasePages() {
        // Each Page drops its web view reference, which turns setPageSelected and load into no-ops
        // for a Page a holder may still point at.
        for (Page page : pages) {
            if (page.webView != null) {
                WebViewManager.applySettings(page.webView, true);
                page.webView = null;
            }
        }
        pages.clear();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_web_page, parent, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        Page page = pages.get(position);
        // The holder is being reused for another position. Its previous Page gives up its web view
        // only if that Page still points at this holder; if the Page was already attached
        // elsewhere, detaching would pull its web view out of the other holder's container.
        if (holder.page != null && holder.page != page && holder.page.holder == holder) {
            holder.page.detach();
        }
        holder.page = page;
        page.attach(holder);
        // Example: with selectedPosition 2, binding position 0 loads only if its item's
        // isEnterLoad() is true, while binding position 2 always loads, at most once.
        if (position == selectedPosition || page.item.isEnterLoad()) {
            page.load();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;
        final ProgressBar progressBar;
        final View errorView;
        Page page;

        PageHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.fl_webview);
            progressBar = itemView.findViewById(R.id.pb_web);
            errorView = itemView.findViewById(R.id.net_error);
        }
    }

    /**
     * State for one item that outlives view holders: its web view, the holder now showing it (null
     * when none) and whether its URL was requested.
     */
    private class Page {
        final WebPagerItem item;
        WebView webView;
        PageHolder holder;
        boolean loaded;

        Page(WebPagerItem item) {
            this.item = item;
        }

        void attach(PageHolder pageHolder) {
            holder = pageHolder;
            // Created on the first attach and reused on every later bind, so content and history
            // survive recycling.
            if (webView == null) {
                webView = createWebView();
            }
            // A View can have only one parent, so the web view leaves its old container before
            // being added. The container is cleared because it may still hold another Page's web
            // view.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != holder.container) {
                if (parent != null) {
                    parent.removeView(webView);
                }
                holder.container.removeAllViews();
                holder.container.addView(webView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            // Set on each attach because the holder may have been reused; the listener captures
            // this Page, so the error view reloads the Page bound last.
            holder.errorView.setOnClickListener(v -> reload());
        }

        void detach() {
            // The web view is removed only while it still sits in this holder's container; if
            // attach already moved it, it stays put.
            if (webView != null && webView.getParent() == holder.container) {
                holder.container.removeView(webView);
            }
            holder = null;
        }

        void load() {
            // Setting loaded before loadUrl keeps later selections and binds from fetching again
            // while the first load is still running.
            if (loaded || webView == null || TextUtils.isEmpty(item.getWebUrl())) {
                return;
            }
            loaded = true;
            DebugLog.debug(TAG, "load " + item.getWebUrl());
            webView.loadUrl(item.getWebUrl());
        }

        /**
         * Clears loaded so load runs again, and shows the page in place of the error view.
         */
        void reload() {
            loaded = false;
            if (holder != null) {
                holder.errorView.setVisibility(View.GONE);
                holder.container.setVisibility(View.VISIBLE);
            }
            load();
        }

        /**
         * Progress comes from the callback given to WebViewUtil.createWebView. With no holder
         * bound there is no bar to update. Example: 40 shows the bar at 40, and 100 hides it.
         */
        private void onProgress(int progress) {
            if (holder == null) {
                return;
            }
            holder.progressBar.setProgress(progress);
            holder.progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        }

        /**
         * Hides the page and bar and shows the error view, whose tap calls reload.
         */
        private void onError() {
            if (holder == null) {
                return;
            }
            holder.container.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.errorView.setVisibility(View.VISIBLE);
        }

        private WebView createWebView() {
            WebView view = WebViewUtil.createWebView(this::onProgress, activity, false, true);
            view.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    // Returning true keeps the web view from loading URLs that WebViewUtil treats
                    // as special.
                    if (WebViewUtil.isSpecialUrl(url)) {
                        return true;
                    }
                    // Other URLs go to WebViewUtil.handleUrlLoading with the holder's progress
                    // bar, or null when the Page is not bound.
                    return WebViewUtil.handleUrlLoading(activity, view,
                            holder != null ? holder.progressBar : null, url, request.getUrl().getHost(), null);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Only main-frame errors switch to the error view; a failed subresource leaves
                    // the page showing.
                    if (request.isForMainFrame()) {
                        onError();
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // As on the single page: a certificate error cancels the load.
                    handler.cancel();
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // A response from PreloadManager is served in place of the network; otherwise
                    // the default handling applies.
                    WebResourceResponse response = PreloadManager.interceptRequest(request);
                    return response == null ? super.shouldInterceptRequest(view, request) : response;
                }
            });
            return view;
        }
    }
}
