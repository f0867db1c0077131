/*
 * An abstract activity that shows a web page named by its launch intent. onCreate and onNewIntent
 * parse the intent extras into fields, accept the URL only after a scheme check and a referrer
 * check, and report click-start beacons under a fresh ad id. onStop reports the matching end
 * beacons under that same id. A subclass supplies the web view through attachWebView. Loading goes
 * from retryLoad to loadPageUrl, posted on the progress bar. The subclass reports the outcome
 * through onPageSucceeded or onPageError, which switch between the content, error and loading
 * views and drive landing-page tracking through stateManager. When the screen turns off, the
 * activity finishes.
 */
package com.transsion.magazineservice.wallpaper;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.aod.LandingPageTrackUtil;
import app.aod.WebFragmentState;
import app.aod.WebViewUtil;

import app.log.DebugLog;

import app.util.FakeToast;

import analytics.util.AthenaUtil;
import analytics.util.FirebaseUtil;

import app.webview.WebViewManager;

import device.DeviceUtils;

import com.transsion.brandstyle.BaseThemeActivity;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.config.CustomMapUtil;
import com.transsion.magazineservice.config.SourceTrackUtil;
import com.transsion.magazineservice.creative.OnlineSyncUtil;
import com.transsion.magazineservice.wallpaper.view.ScreenStateLayoutView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * web处理基类
 */
public abstract class BaseWebActivity extends BaseThemeActivity {
    /**
     * Uses the runtime subclass name, so each subclass logs under its own tag.
     */
    private final String logTag = "BaseWeb--" + BaseWebActivity.this.getClass().getSimpleName();

    /**
     * This class never assigns webView except to clear it in onDestroy. loadPageUrl,
     * handleBackNavigation and goToNext all read it.
     */
    public WebView webView;
    public ProgressBar progressBar;
    private ImageView loadingView;
    private View netErrorView;
    private FrameLayout contentLayout;
    private ScreenStateLayoutView screenStateLayout;

    /**
     * True at start and again whenever onNewIntent accepts a new URL; onResume consumes it.
     */
    private boolean needLoadUrl = true;
    private String currentUrl;

    /**
     * Regenerated on each start-beacon report and reused by the next end-beacon report, so each
     * start/end pair shares one id.
     */
    private String adId = "";
    private String originalUrl;//初始加载的url
    protected WebFragmentState stateManager = new WebFragmentState(WebFragmentState.SelectedStatus.TRUE, WebFragmentState.LoadStatus.NULL);

    //intent data
    private String position;
    private String wpId;
    private String groupId;
    private String wpSource;
    private String wpSourceReport;
    private List clickStartBeacons;
    private List clickEndBeacons;
    private boolean fromApp;
    private boolean fromWidget;
    private boolean showFirstArticleTips = false;


    /**
     * 添加webView
     *
     * @param contentLayout fl_webview
     */
    public abstract void attachWebView(FrameLayout contentLayout);

    @Override
    protected boolean forceLight() {
        return true;
    }

    //加载网络资源
    private void loadPageUrl() {
        if ( null == webView || TextUtils.isEmpty(currentUrl)) {
            return;
        }
        DebugLog.debug(logTag, "loadUrl post");

        // The state is reset before it is marked LOADING, so trackLandPage judges only this load.
        stateManager.resetState();
        stateManager.setLoadStatus(WebFragmentState.LoadStatus.LOADING);
        webView.loadUrl(currentUrl);
    }

    private void onScreenStateChanged(int screenState) {
        boolean isFinishing = isFinishing() || isDestroyed();
        boolean isScreenOff = !isScreenOn();

        DebugLog.info(logTag, "setScreenState screenState = " + screenState + " isScreenOff = " + isScreenOff + " isFinished = " + isFinishing);

        // Finishes only when the screen is off and the activity is not already finishing or
        // destroyed, so repeated callbacks do not call finish again.
        if (isScreenOff && !isFinishing) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation(WebViewUtil.getCurrentUrl(webView));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_layout);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Intent intent = getIntent();
        String webUrl = parseIntentData(intent);
        // finish() does not return from onCreate. The rest of the method still runs, with webUrl
        // set to null, so currentUrl stays empty and loadPageUrl does nothing.
        if (!isAllowedUrl(webUrl, this)) {
            finish();
            webUrl = null;
        }

        // initView must run first, because it finds screenStateLayout, which setScreenState needs.
        // The beacons use the fields that parseIntentData has just filled.
        initView();
        setScreenState();
        reportClickStartBeacons();
        currentUrl = webUrl;
        originalUrl = webUrl;
        DebugLog.info(logTag, "onCreate url = " + webUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.info(logTag, "  onDestroy");
        if (screenStateLayout != null) {
            screenStateLayout.unregisterScreenState();
        }

        if (webView != null) {
            WebViewUtil.getInstance().dismissAllFragments();
            WebViewManager.applySettings(webView, true);
            // With the field cleared, a later goToNext call returns true at once.
            webView = null;
        }
        hideLoadingView();

        if (screenStateLayout != null) {
            screenStateLayout.unregisterScreenState();
        }

        if (stateManager != null) {
            stateManager.reset();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String webUrl = parseIntentData(intent);
        DebugLog.debug(logTag, "onNewIntent webUrl:" + webUrl);
        // Clears the web storage for every origin on each new intent, whether or not the new URL
        // is accepted.
        WebStorage.getInstance().deleteAllData();
        // A new URL is taken only if it is allowed and differs from the current one.
        // parseIntentData has already overwritten position, wpId and the beacon lists either way,
        // so the start beacons below use the new intent's data even when its URL is rejected.
        if (isAllowedUrl(webUrl, this) && !TextUtils.equals(webUrl, currentUrl)) {
            if (null != contentLayout) {
                contentLayout.setVisibility(View.GONE);
            }
            if (null != progressBar) {
                progressBar.setVisibility(View.VISIBLE);
            }
            showLoadingView();

            currentUrl = webUrl;
            originalUrl = webUrl;
            needLoadUrl = true;
        }
        reportClickStartBeacons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // contentLayout is set in initView during onCreate, so it is non-null here.
        DebugLog.info(logTag, "onResume " + ":" + contentLayout.getChildCount() + "---mWebViewLoadUrl:" + needLoadUrl);
        if (needLoadUrl) {
            contentLayout.setVisibility(View.GONE);
            needLoadUrl = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.info(logTag, "onStop");
        // Runs on every stop, so each start report is followed by an end report under the same
        // adId.
        reportClickEndBeacons();
    }

    private void reportClickEndBeacons() {
        reportClickBeacons(adId, wpId, clickEndBeacons, position, fromApp, groupId);
    }

    private void reportClickStartBeacons() {
        adId = newAdId();
        reportClickBeacons(adId, wpId, clickStartBeacons, position, fromApp, groupId);
    }

    static String newAdId() {
        // A UUID string has 36 characters, 4 of them hyphens, so the id is "AD_" followed by 32
        // hex characters.
        return "AD_" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Sends the beacons only for a page of a known wallpaper that has some.
     */
    static void reportClickBeacons(String adId, String wpId, List beacons, String position,
                                   boolean fromApp, String groupId) {
        // An empty wpId, a null beacon list or an empty beacon list sends nothing.
        if (!TextUtils.isEmpty(wpId) && null != beacons && !beacons.isEmpty()) {
            SourceTrackUtil.trackShowOrClick(adId, wpId, beacons, position, fromApp, groupId);
        }
    }

    private static String getReferrerPackage(Activity activity) {
        String referrer = "";
        try {
            // Reads Activity's private mReferrer field by reflection. If the field is missing or
            // inaccessible, the trace is printed and "" is returned. A null field value is
            // returned as null, and isAllowedUrl treats it as empty.
            Field field = Activity.class.getDeclaredField("mReferrer");
            field.setAccessible(true);
            referrer = (String) field.get(activity);//use reflect to get referrer non-api
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return referrer;
    }

    static boolean isAllowedUrl(String webUrl, Activity activity) {
        // The scheme is read as the web view reads it: whatever its case and past leading blanks.
        // Beyond the scheme check, the launch is accepted only when the referrer is one of the
        // two packages below.
        String scheme = TextUtils.isEmpty(webUrl) ? "" : webUrl.trim().toLowerCase(Locale.ROOT);
        if (TextUtils.isEmpty(webUrl) || scheme.startsWith("javascript") || scheme.startsWith("file")) {
            return false;
        }

        String referrer = getReferrerPackage(activity);
        if (!TextUtils.isEmpty(referrer)
                && (referrer.equals("com.android.systemui") || referrer.equals("com.transsion.magazineservice"))) {
            return true;
        }
        DebugLog.debug("BaseWeb--" + activity.getClass().getSimpleName(), "calling check failure");
        return false;
    }

    //resolve data from intent
    private String parseIntentData(Intent intent) {
        // The class loader is set before the parcelable lists are read, so their elements can be
        // rebuilt with the app's classes.
        intent.setExtrasClassLoader(OnlineWp.class.getClassLoader());
        String webUrl = intent.getStringExtra("webUrl");
        position = intent.getStringExtra("position");
        wpId = intent.getStringExtra("wpId");
        groupId = intent.getStringExtra("groupId");
        wpSource = intent.getStringExtra("wpSource");
        wpSourceReport = intent.getStringExtra("wpSourceReport");
        // If no report source is given, the plain wpSource is used for reporting.
        wpSourceReport = TextUtils.isEmpty(wpSourceReport) ? wpSource : wpSourceReport;
        clickStartBeacons = intent.getParcelableArrayListExtra("clickStartBeacons");
        clickEndBeacons = intent.getParcelableArrayListExtra("clickEndBeacons");
        fromApp = intent.getBooleanExtra("fromApp", false);
        fromWidget = intent.getBooleanExtra("fromWidget", false);
        showFirstArticleTips = intent.getBooleanExtra("needShowFirstArticleTips", false);
        if (!fromApp) {
            // The value is copied to a final local because the lambda needs one and the field can
            // change on the next intent before the IO task runs.
            String finalWpSourceReport = wpSourceReport;
            WallpaperExecutors.IO_EXECUTOR.execute(() -> trackUserSource(finalWpSourceReport));
        }
        DebugLog.debug(logTag, "getIntentData: webUrl = " + webUrl + ", mPosition = " + position + ", mWpId = " + wpId + ", mWpSource = " + wpSource + ", mIsFromApp = " + fromApp);
        return webUrl;
    }

    //initialize view
    private void initView() {
        progressBar = findViewById(R.id.pb_web);
        loadingView = findViewById(R.id.loading);
        netErrorView = findViewById(R.id.net_error);
        contentLayout = findViewById(R.id.fl_webview);
        screenStateLayout = findViewById(R.id.explore_layout);
        int top = DeviceUtils.getStatusBarHeight(this);
        // The content sits below the status bar and above the navigation bar, and the progress bar
        // is pushed down by the same top inset.
        contentLayout.setPadding(0, top, 0, DeviceUtils.getNavigationBarHeight(this));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        layoutParams.topMargin = top;
        progressBar.setLayoutParams(layoutParams);

        attachWebView(contentLayout);
        // Tapping the error view starts a new load attempt.
        netErrorView.setOnClickListener(v -> retryLoad());
    }

    private WindowInsets applyWindowInsets(View view, WindowInsets insets) {
        // On every insets dispatch, this sets the content root's background to the light web color
        // and returns the insets unchanged, so none are consumed.
        findViewById(android.R.id.content).setBackgroundColor(ContextCompat.getColor(this, R.color.mgz_web_bg_light));
        return insets;
    }


    /**
     * A span whose click does nothing; it exists only to draw its range in bold.
     */
    private static class BoldClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    static SpannableStringBuilder buildOpenTipText(String tipFormat, String pathTip) {
        // String.format is outside the try, so a bad format string throws to the caller.
        String text = String.format(tipFormat, pathTip);
        SpannableStringBuilder SS = null;
        try {
            SS = new SpannableStringBuilder(text);
            BoldClickableSpan boldClickableSpan = new BoldClickableSpan();
            // Example: the format "Open %s now" with "Settings" gives "Open Settings now", which
            // is bolded from 5 to 13. If pathTip is not found, indexOf gives -1 and setSpan
            // throws. Since the builder already exists, the caught failure returns the text
            // unstyled.
            int startIndex = text.indexOf(pathTip);
            int endIndex = startIndex + pathTip.length();
            SS.setSpan(boldClickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            DebugLog.error("BaseWebActivity", "getToastTipText error: " + e.getMessage());
        }

        if (SS == null) {
            SS = new SpannableStringBuilder("");
        }
        return SS;
    }

    private void handleBackNavigation(String webUrl) {
        // With no current URL or no back history, the default back behaviour runs, followed by the
        // custom exit animation.
        if (TextUtils.isEmpty(webUrl) || !webView.canGoBack()) {
            DebugLog.info(logTag, "onBackPressed");
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            return;
        }
        DebugLog.info(logTag, "canGoBack");
        // The error flag is cleared so the page reached by going back can report success.
        errorLoaded = false;
        stateManager.clearErrorCode();
        webView.goBack();
        // webUrl is the URL from before goBack. If it was about:blank, this goes back one more
        // step, re-reading the URL each time until a real page or the end of history is reached.
        if (TextUtils.equals("about:blank", webUrl)) {
            DebugLog.info(logTag, "backAgain");
            handleBackNavigation(WebViewUtil.getCurrentUrl(webView));
        }
    }

    private void setScreenState() {
        screenStateLayout.setScreenStateCallback(this::onScreenStateChanged);
    }

    //上报用户来源
    static void trackUserSource(String source) {
        FirebaseUtil.trackDataLine("magazine_user", null);
        FirebaseUtil.trackDataLine("magazine_user_" + source, null);
        // The source is concatenated as a string, so a null source is sent as "null" here and in
        // the Firebase event name above.
        AthenaUtil.trackDataLine(2490, "magazine_user", "source", "" + source);
    }

    private void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void retryLoad() {
        // Clearing the flag lets the coming load's onPageSucceeded take effect.
        errorLoaded = false;
        if (!fromWidget && !TextUtils.isEmpty(currentUrl)
                && !TextUtils.isEmpty(wpId) && !TextUtils.isEmpty(wpSource)) {
            // Only launches not from a widget that have a URL, a wpId and a wpSource get the URL
            // rewritten with the mapping request and a version parameter. The result replaces
            // currentUrl.
            currentUrl = OnlineSyncUtil.getMappingCenter().getRequestJsonStr(currentUrl, wpSource, CustomMapUtil.buildCustomParamsNoImpression(position, SourceTrackUtil.getSourceId(), wpId, fromApp, groupId));
            currentUrl = WebViewUtil.appendVersionParam(currentUrl);
            DebugLog.debug(logTag, "loadUrl convert Url: " + currentUrl);
        }

        {

            // The load is posted to the progress bar's message queue rather than run inline.
            progressBar.post(this::loadPageUrl);
            // While the flag is set, each retry shows the bold tip for 3500 ms, unless building
            // the tip produced empty text.
            if (showFirstArticleTips) {
                SpannableStringBuilder SS = buildOpenTipText(getString(R.string.mgz_ribbon_open_tip),
                        getString(R.string.mgz_ribbon_open_path_tip));
                if (SS.length() != 0) {
                    FakeToast.makeText(BaseWebActivity.this, SS, 3500).show();//3.5s
                }
            }
        }
    }


    protected boolean shouldTrackLandPage() {
        // The base isTrackingEnabled returns false, so landing-page tracking happens only in a
        // subclass that overrides it.
        if (!isTrackingEnabled()) {
            return false;
        }
        // 如果已上报，则不再上报
        if (stateManager.isTracked()) {
            DebugLog.info(logTag, "trackLandPageEx return cause of hasTracked ");
            return false;
        }
        return true;
    }

    public void showLoadingView() {
        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }


    public void onPageSucceeded() {
        // Once an error page is showing, later success callbacks are ignored until retryLoad or
        // back navigation clears errorLoaded.
        if (errorLoaded) { //error page at front
            return;
        }
        stateManager.setLoadStatus(WebFragmentState.LoadStatus.SUCCESS);

        DebugLog.debug(logTag, "succeedLoaded");
        if (null != contentLayout) {
            contentLayout.setVisibility(View.VISIBLE);
        }

        if (null != netErrorView) {
            netErrorView.setVisibility(View.GONE);
        }
        hideLoadingView();

        // Success is tracked only once stateManager reports that the page commit is visible; an
        // error is tracked at once in onPageError.
        if (stateManager.isPageCommitVisible()) {
            trackLandPage();
        }
    }

    public boolean isTrackingEnabled() {
        return false;
    }

    protected void trackLandPage() {
        if (!shouldTrackLandPage()) {
            return;
        }

        WebFragmentState.LoadStatus status = stateManager.getLoadStatus();
        int errorCode = stateManager.getErrorCode();
        boolean isLoadFailed = stateManager.hasError();

        // Nothing is reported until the load ends in SUCCESS or ERROR, or an error has been
        // recorded.
        if (status != WebFragmentState.LoadStatus.SUCCESS &&
                status != WebFragmentState.LoadStatus.ERROR &&
                !isLoadFailed) {
            return;
        }

        // Example: status SUCCESS with a recorded error is reported as a failure with that error
        // code.
        boolean loadSuccess = status == WebFragmentState.LoadStatus.SUCCESS && !isLoadFailed;
        DebugLog.info(logTag, "trackLandPageEx() loadSuccess:" + loadSuccess +
                "   mStateManager:" + stateManager.toString() + " errorCode:" + errorCode);
        LandingPageTrackUtil.trackLandPage(loadSuccess, wpSource, wpId, errorCode);
        // Marking the state as tracked makes shouldTrackLandPage refuse further reports for it.
        // The error code is then cleared.
        stateManager.markTracked();
        stateManager.clearErrorCode();
    }


    public void hideLoadingView() {
        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private boolean errorLoaded;

    public void onPageError() {
        DebugLog.debug(logTag, "errorLoaded");

        // The flag is set first, so any success callback after this is ignored.
        errorLoaded = true;
        stateManager.setLoadStatus(WebFragmentState.LoadStatus.ERROR);
        if (null != contentLayout) {
            contentLayout.setVisibility(View.GONE);
        }

        if (null != netErrorView) {
            netErrorView.setVisibility(View.VISIBLE);
        }
        hideLoadingView();
        trackLandPage();
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    @Override
    protected void setContentPaddingTop(Window window) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            DebugLog.debug(logTag, "setContentPaddingTop");
            // The insets listener is installed only on API 30 and above; on older versions this
            // override does nothing.
            window.getDecorView().setOnApplyWindowInsetsListener((view, insets) -> applyWindowInsets(view, insets));
        }
    }

    protected String getWpId() {
        return wpId;
    }

    protected String getWpSource() {
        return wpSource;
    }

    public boolean goToNext(String url, String host) {
        DebugLog.debug(logTag, "goToNext:" + url + "   host: " + host);
        // With no web view, the navigation is treated as handled.
        if (webView == null) {
            DebugLog.warn(logTag, "goToNext: mWebView is null, return true");
            return true;
        }
        // setCurrentUrl is passed as the callback, so currentUrl follows navigations that the
        // helper handles.
        return WebViewUtil.handleUrlLoading(this,
                webView, progressBar,
                url, host, this::setCurrentUrl);
    }

    public boolean isFromApp() {
        return fromApp;
    }
}
