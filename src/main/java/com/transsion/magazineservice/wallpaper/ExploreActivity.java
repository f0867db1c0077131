/*
 * Shows a web page in a full-screen activity, behind a privacy consent panel that must be accepted
 * before anything loads. onCreate and onNewIntent reset the page flags, then either show the
 * consent panel or start a load through retryLoad. The WebView built in attachWebView sends
 * progress to updateProgress, which calls onPageSucceeded only after onPageStarted has set
 * pageStarted; its client sends navigations through goToNext, records main-frame errors in
 * stateManager and serves preloaded responses. A ScreenKeepOnHelper timer is started in onResume,
 * stopped in onStop and onDestroy, and reset when a touch gesture ends or back is pressed.
 */
package com.transsion.magazineservice.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.aod.LandingPageTrackUtil;
import app.dialog.ProgressListener;
import app.aod.ScreenKeepOnHelper;
import app.aod.TwaUrlLauncher;
import app.aod.UnlockUtil;
import app.aod.WebFragmentState;
import app.aod.WebViewUtil;
import app.databox.DataBoxFactory;
import app.log.DebugLog;
import app.utils.LockScreenSettings;
import app.utils2.AppUtils;
import analytics.util.AthenaUtil;
import analytics.util.CarouselSwitchTracker;
import app.webview.PreloadManager;
import app.util2.SwitchUtil;
import lockscreen.api.ApiUrls;
import com.transsion.magazineservice.creative.CreativeStore;
import device.DeviceUtils;
import config.DebugFlags;

import com.transsion.magazineservice.R;
import com.transsion.magazineservice.wallpaper.view.EnterAnimImgView;

public class ExploreActivity extends BaseWebActivity {
    private static final String TAG = "ExploreActivity";
    /**
     * Created in onCreate with a 30,000 ms period; every use is null-checked, so touch and back
     * events before onCreate finishes are ignored.
     */
    private ScreenKeepOnHelper pageTimer;
    /**
     * Stays null until initPrivacyView first runs, which is why onNewIntent checks it before
     * hiding it.
     */
    private View privacyView;
    /**
     * While true, the next history entry recorded after a page start clears the WebView's
     * back/forward list once; onNewIntent sets it back to true for each new load.
     */
    private boolean needClearHistory = true;
    /**
     * Set to false in onCreate and onNewIntent and to true in onPageStarted; it gates
     * onPageSucceeded in updateProgress and history recording in doUpdateVisitedHistory.
     */
    private boolean pageStarted = false;

    /**
     * Empty override, so the base class implementation does not run for this activity.
     */
    @Override
    public void setShowWhenLock() {
        // do nothing
    }

    @Override
    public boolean isTrackingEnabled() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Resets the timer once per finished gesture (release or cancel), not on every move event.
        if (pageTimer != null && (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            pageTimer.resetTimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Looked up in onCreate and used by handlePendingActionOnResume for the entry animation.
     */
    private EnterAnimImgView lockscreenImage;

    @Override
    public void handlePendingActionOnResume() {
        super.handlePendingActionOnResume();
        // The entry animation runs only when the debug flag allows it and the activity was not
        // opened from the app.
        if (DebugFlags.enterAnimEnabled && !isFromApp()) {
            lockscreenImage.startEnter();
        }
    }


    /**
     * Passed to WebViewUtil.createWebView so that every progress value the WebView reports reaches
     * updateProgress.
     */
    private final ProgressListener progressListener = progress -> updateProgress(progress);
    /**
     * True until the first progress value of 60 or more in a load, so the fade and onPageSucceeded
     * run once per load; HidePageProgressTask sets it back to true after the fade, as do onCreate
     * and onNewIntent.
     */
    boolean progressPending = true;

    // Fades the bar out once loading passes 60%; a cached page counts as loaded from 30%
    private void updateProgress(int newProgress) {
        DebugLog.debug(TAG, "base newProgress： " + newProgress + " isPageStart: " + pageStarted);
        if (progressBar != null) {
            if (newProgress >= 60) {
                // Example: 40 sets the bar to 40; 70 sets it to 100, starts a 300 ms fade and
                // calls onPageSucceeded if the page has started; a later 100 during the fade does
                // nothing here, because the flag is already false.
                if (progressPending) {
                    progressPending = false;
                    progressBar.setProgress(100);
                    progressBar.animate().alpha(0f).setDuration(300).withEndAction(new HidePageProgressTask(this));
                    if (pageStarted) {
                        onPageSucceeded();
                    }
                }
            } else {
                progressBar.setProgress(newProgress);
                // Shows the bar again if an earlier fade left it hidden.
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
            }
            // For a page that PreloadManager holds in memory, this check is separate from
            // progressPending, so it calls onPageSucceeded on every update of 30 or more after the
            // page has started.
            if (PreloadManager.hasCacheMemory(getOriginalUrl()) && newProgress >= 30 && pageStarted) {
                DebugLog.debug(TAG, "WebFacade.hasCacheMemory");
                onPageSucceeded();
            }
        }
    }


    @Override
    public void attachWebView(FrameLayout containerLayout) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        webView = WebViewUtil.createWebView(progressListener, this, false,
                true);
        // Gives WebViewUtil this activity's fragment manager; onDestroy sets it back to null so it
        // is not kept past the activity.
        WebViewUtil.getInstance().setFragmentManager(getSupportFragmentManager());
        webView.setLayoutParams(params);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are not done in the WebView: the keyguard is unlocked first, and only
                // on success is the URL passed to TwaUrlLauncher; if unlocking fails, the progress
                // bar is hidden.
                UnlockUtil.unlockKeyguard(ExploreActivity.this, new UnlockUtil.UnlockCallback() {
                    @Override
                    public void onSucceeded() {
                        TwaUrlLauncher.launch(ExploreActivity.this, true, url);
                    }

                    @Override
                    public void onFailed() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                DebugLog.error(TAG, "onReceivedError: " + description + " ---- " + failingUrl + " ---- " + errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is the older string overload. Returning true for URLs that WebViewUtil
                // calls special stops the WebView from loading them; all other URLs go to
                // goToNext, with the host taken from the string.
                if (WebViewUtil.isSpecialUrl(url)) return true;
                return goToNext(url, WebViewUtil.extractHost(url));
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugLog.warn(TAG, "onReceivedError isForMainFrame:" + request.isForMainFrame() + " error:" + error.getErrorCode());
                // Only main-frame failures store the error code and put the page in its error
                // state; subresource failures are only passed to LandingPageTrackUtil.
                if (request.isForMainFrame()) {
                    stateManager.setErrorCode(error.getErrorCode());
                    onPageError();
                }
                LandingPageTrackUtil.trackLandPageError(request, error, getWpSource(),
                        getWpId());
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
                DebugLog.info(TAG, " doUpdateVisitedHistory needClearHistory : "+ needClearHistory+" url: "+ url);
                // about:blank (loaded by onNewIntent to blank the view) and anything recorded
                // before onPageStarted are skipped, so they neither enter history nor use up the
                // one-time clear.
                if (TextUtils.equals("about:blank", url)) return;
                if(!pageStarted) return;
                super.doUpdateVisitedHistory(view, url, isReload);
                // The first real entry after a new load wipes the back list once, so pressing back
                // cannot return to a page shown for an earlier intent.
                if (needClearHistory) {
                    DebugLog.info(TAG, "clearHistory");
                    needClearHistory = false;
                    view.clearHistory();
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // Landing-page tracking happens here only if the load status is already SUCCESS;
                // the other call is in onReceivedHttpError.
                stateManager.setPageCommitVisible(true);
                if (stateManager.getLoadStatus() == WebFragmentState.LoadStatus.SUCCESS) {
                    trackLandPage();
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
                // From this point, updateProgress may call onPageSucceeded and
                // doUpdateVisitedHistory records entries.
                pageStarted = true;
                DebugLog.debug(TAG, "onPageStarted");
            }

            @Override
            public void onReceivedHttpError(
                    WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.error(TAG, "onReceivedHttpError : " + request.getUrl() + "--" +
                        "isForMainFrame:" + request.isForMainFrame() +
                        "------getStatusCode:" + errorResponse.getStatusCode());
                // Only main-frame responses whose status stateManager counts as an HTTP error are
                // stored and tracked; every HTTP error, subresources included, goes to
                // LandingPageTrackUtil.
                if (request.isForMainFrame() && stateManager.isHttpErrorCode(errorResponse.getStatusCode())) {
                    stateManager.setErrorCode(errorResponse.getStatusCode());
                    trackLandPage();
                }
                LandingPageTrackUtil.trackLandPageHttpError(request, errorResponse, getWpSource(),
                        getWpId());
            }

            @Override
            public void onReceivedSslError(
                    WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // Does not load the page
                DebugLog.info(TAG, "onReceivedSslError error:" + error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // A response from PreloadManager takes priority; when it returns null, the request
                // falls back to normal loading.
                WebResourceResponse response = PreloadManager.interceptRequest(request);
                return response == null ? super.shouldInterceptRequest(view, request) : response;
            }
        });
        containerLayout.addView(webView);
    }

    @Override
    public void onBackPressed() {
        if (pageTimer != null) {
            pageTimer.resetTimer();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.debug(TAG, "onCreate");
        DeviceUtils.setupWindow(this);
        lockscreenImage = findViewById(R.id.lockscreen_img);

        // 30 * 1000 = 30,000 ms; the timer is not started until onResume.
        pageTimer = new ScreenKeepOnHelper(getWindow(), 30 * 1000, TAG);
        pageStarted = false;
        progressPending = true;
        // Without stored consent, only the panel is shown and no load starts; with consent, the
        // tracked state is cleared before the load so tracking starts fresh.
        if (!LockScreenSettings.isPrivacyAgreed()) {
            showPrivacyPolicy();
        } else {
            stateManager.clearTracked();
            retryLoad();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any fragments WebViewUtil has open and drops the fragment manager reference set
        // in attachWebView.
        WebViewUtil.getInstance().dismissAllFragments();
        WebViewUtil.getInstance().setFragmentManager(null);
        if (pageTimer != null) {
            pageTimer.stop();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.debug(TAG, "onNewIntent");
        // Blanks the current page before the new load; with needClearHistory set to true below,
        // the next real page entry clears the old back history.
        webView.loadUrl("about:blank");
        pageStarted = false;
        progressPending = true;

        needClearHistory = true;
        WebViewUtil.getInstance().dismissAllFragments();
        if (!LockScreenSettings.isPrivacyAgreed()) {
            showPrivacyPolicy();
        } else {
            // The panel may still be showing from an earlier intent, from before consent was
            // given.
            if (privacyView != null) {
                privacyView.setVisibility(View.GONE);
            }
            stateManager.clearTracked();
            retryLoad();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.debug(TAG, "onResume");
        if (pageTimer != null) {
            // Paired with stop in onStop, so the timer runs only while the activity is visible.
            pageTimer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.debug(TAG, "onStop");
        if (pageTimer != null) {
            pageTimer.stop();
        }
    }

    /**
     * Covers the policy words in the consent tip; a tap opens PrivacyPolicyActivity, and the text
     * is drawn blue and bold with no underline.
     */
    private class PolicyLinkSpan extends ClickableSpan {

        @Override
        public void onClick(View view) {
            goExploreWeb();
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(getResources().getColor(R.color.blue));
            textPaint.setUnderlineText(false);
            textPaint.setFakeBoldText(true);
        }
    }

    private void onDeclineClick(View view) {
        // Finishes this activity and all activities below it in the task, so declining leaves no
        // way into the page.
        finishAffinity();
    }

    private static void trackPolicyClick() {
        // Called through the background executor, so the tracking call does not run on the UI
        // thread.
        AthenaUtil.trackDataLine(2490, "policypage_cl", "source", "2");
    }

    private void onAcceptClick(View view) {
        // Consent and the related settings (carousel enabled, ribbon status 1, first ribbon
        // content shown) are written before retryLoad, so the load starts with consent already
        // stored.
        LockScreenSettings.setAppOpened(true);
        LockScreenSettings.setPrivacyAgreed(true);
        DataBoxFactory.getDataBox(this).putBoolean("mgz_lockscreen_carousel_enabled", true);
        DataBoxFactory.getDataBox(AppUtils.getAppContext()).putInt("lockscreen_ribbon_status", 1);
        SwitchUtil.setRibbonFirstContentShown(AppUtils.getAppContext(), true);

        CreativeStore.getInstance().loadCache();
        CarouselSwitchTracker.trackSwitchAsync("open", "user_explore_privacy");

        privacyView.setVisibility(View.GONE);
        showLoadingView();
        retryLoad();
        WallpaperExecutors.background.execute(ExploreActivity::trackPolicyClick);
    }

    private void goExploreWeb() {
        // The agreement URL is passed to PrivacyPolicyActivity in the "webUrl" extra.
        String url = ApiUrls.getPrivacyAgreementUrl();
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        intent.putExtra("webUrl", url);
        startActivity(intent);
    }

    private void showPrivacyPolicy() {
        // The panel is set up on its first show and only made visible again after that; the
        // loading view is hidden because nothing loads while consent is pending.
        if (privacyView == null) initPrivacyView();
        else privacyView.setVisibility(View.VISIBLE);
        hideLoadingView();
        WallpaperExecutors.background.execute(ExploreActivity::trackPolicyExposure);
    }

    private void initPrivacyView() {
        privacyView = findViewById(R.id.include_privacy_agree);
        // When the navigation bar is shown, bottom padding of its height keeps the buttons from
        // being covered.
        if (!DeviceUtils.isNavigationBarHidden(this)) {
            privacyView.setPadding(0, 0, 0, DeviceUtils.getNavigationBarHeight(this));
        }
        privacyView.setVisibility(View.VISIBLE);
        TextView tv_tip = privacyView.findViewById(R.id.tv_tip);
        TextView tv_cancel = privacyView.findViewById(R.id.tv_cancel);
        TextView tv_accept = privacyView.findViewById(R.id.tv_accept);
        tv_cancel.setOnClickListener(this::onDeclineClick);
        tv_accept.setOnClickListener(this::onAcceptClick);

        String startTips = getResources().getString(R.string.mgz_start_tip);
        String accept = getResources().getString(R.string.mgz_dialog_agree);
        String policy = getResources().getString(R.string.mgz_set_privacy);
        // The span goes where the policy label first appears in the formatted tip; for example,
        // with "Tap Agree to accept Privacy Policy" and "Privacy Policy", start is 20 and the span
        // covers 20 to 34.
        String text = String.format(startTips, accept, policy);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        PolicyLinkSpan policy_link = new PolicyLinkSpan();
        int start = text.indexOf(policy);
        builder.setSpan(policy_link, start, start + policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tip.setText(builder);
        // Without LinkMovementMethod, taps on the TextView would not reach PolicyLinkSpan.onClick.
        tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void trackPolicyExposure() {
        AthenaUtil.trackDataLine(2490, "policypage_ex", "source", "2");
    }
}
