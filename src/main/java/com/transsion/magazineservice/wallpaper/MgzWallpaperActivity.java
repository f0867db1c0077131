/*
 * Shows a snapping RecyclerView carousel of wallpapers taken from the CreativeStore singleton,
 * combined by WallpaperListManager and bound by WallpaperListAdapter. Store callbacks either
 * replace the whole list or merge the changes. A merge is applied only while exactly one normal
 * page is settled and idle; otherwise mPendingListRefresh stays set until the scroll-idle listener
 * or the next attach callback flushes it. Adapter attach callbacks drive most behaviour: they
 * track the shown wallpaper and the slide count, push the wallpaper to the preview service, batch
 * exposure statistics and request more content after five slides. Depending on stored switches,
 * the content is gated behind a privacy welcome fragment, an open-service layer or an open-lock
 * bar, and the shown id is saved on stop and moved to the front of the list after a new intent.
 */
package com.transsion.magazineservice.wallpaper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.mainlist.adapter.WallpaperListAdapter;

import analytics.util.AthenaUtil;
import analytics.util.CarouselSwitchTracker;
import analytics.util.FirebaseUtil;

import app.animation.AnimatorUtil;
import app.animation.Interpolators;
import app.animation.ViewEntranceAnimator;

import app.aod.GuideAnimatorWrapper;
import app.aod.ImageLoader;
import app.aod.ScreenKeepOnHelper;
import app.aod.UnlockUtil;
import app.aod.ViewSlideAnimator;
import app.aod.WebViewUtil;

import app.utils2.AppUtils;

import callback.WelcomeCallback;

import app.carousel.CoverScaleAlgorithm;
import app.carousel.MagazineSnapHelper;

import carousel.CarouselChecker;

import com.transsion.brandstyle.BaseActivity;
import com.transsion.brandstyle.BrandStyleUtils;
import com.transsion.jsonMapping.bean.SourceKey;
import com.transsion.lockscreen.common.bean.BeaconBean;
import com.transsion.lockscreen.common.bean.MgzWallpaper;
import com.transsion.lockscreen.widget.DailyBuffer;
import com.transsion.lockscreen.widget.WidgetBean;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.config.ChannelManager;
import com.transsion.magazineservice.config.SourceTrackUtil;
import com.transsion.magazineservice.creative.CleanManager;
import com.transsion.magazineservice.creative.CreativeStore;
import com.transsion.magazineservice.creative.OnlineSyncUtil;
import com.transsion.magazineservice.creative.TaskScheduler;
import com.transsion.magazineservice.service.PreviewService;
import com.transsion.magazineservice.settings.MgzSettingsActivity;
import com.transsion.magazineservice.settings.sysuicompat.SwipeLeftSwitchMgr;
import com.transsion.magazineservice.wallpaper.view.EnterAnimImgView;
import com.transsion.magazineservice.wallpaper.view.OpenLockBottomBar;
import com.transsion.magazineservice.wallpaper.view.OpenServiceLayer;
import com.transsion.magazineservice.wallpaper.view.ScreenStateLayoutView;
import com.transsion.magazineservice.wallpaper.view.recycler.MRecycleView;
import com.transsion.magazineservice.wallpaper.view.recycler.RingLayoutManager;
import com.transsion.webviewlibrary.cache.PreloadData;

import app.data.DataBox;

import app.databox.DataBoxFactory;

import config.DebugFlags;

import device.DeviceUtils;

import app.dialog.UpdateDialog;

import app.util.AppLauncher;
import app.util.ClickUtil;

import app.activity.ActivityKiller;
import app.activity.ActivityUtil;

import app.log.DebugLog;

import app.magazine.IntentUtil;
import app.magazine.UrlUtil;
import app.magazine.UserUtil;

import app.util3.OobeUtil;

import app.popup.LikeHidePopup;

import app.utils.DateUtil2;
import app.utils.LockScreenSettings;

import app.util2.SwitchUtil;

import app.cover.CoverViewHolder;

import app.webview.PreloadManager;

import welcome.WelcomeFragment;

import app.wallpaper.WallpaperActivityTask;
import app.wallpaper.WallpaperListManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * 动态壁纸界面
 */
public class MgzWallpaperActivity extends BaseActivity {

    private static final String TAG = "MgzWallpaperActivity";
    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_IS_START_SETTING = "mIsStartSetting";
    /**
     * DataBox key for the lock-screen carousel switch. The lock bar, the welcome acceptance and
     * the service layer write it as true. Readers use different defaults: true in
     * applyCarouselForWallpaper, and "not yet set" in the lock-bar and service-layer checks.
     */
    static final String EXTRA_MGZ_LOCKSCREEN_CAROUSEL_ENABLED = "mgz_lockscreen_carousel_enabled";
    /**
     * Keys built from getId() plus itemId for wallpapers whose show-end beacons were already sent,
     * so reportShowEndBeacons fires once per wallpaper until goBack, onNewIntent or onDestroy
     * clears the list.
     */
    private List<String> mReportedItemKeys;
    /**
     * Id-plus-itemId keys of wallpapers already counted in onWallpaperShown. A repeat returns
     * early unless the wallpaper is of restricted type.
     */
    private List<String> mShownItemKeys;
    private long mStartTimeMillis;
    /**
     * Collects source and trace ids from onWidgetClicked. It hands them as a map to
     * reportWidgetShow, the consumer given here, and onStop forces that through flush().
     */
    private final DailyBuffer mWidgetClickIdsWrapper = new DailyBuffer(false, (Consumer<Map>) this::reportWidgetShow);

    /**
     * Created with the looper of the constructing thread, which is the main thread for an
     * activity, so its runnables can touch views; onStop removes every callback and message queued
     * on it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Run directly in handleActionOnCreateOrOnNewIntent so the system bars reappear at once on
     * entry.
     */
    private final Runnable mShowSystemBarRunner = () -> {
        Log.d(TAG, "mShowSystemBarRunner");
        DeviceUtils.setSystemBarsVisible(this, true);
    };

    /**
     * Posted with a delay from handlePendingActionOnResume on Android S and later, and cancelled
     * whenever a new entry shows the bars again.
     */
    private final Runnable mHideSystemBarRunner = () -> {
        Log.d(TAG, "mHideSystemBarRunner");
        DeviceUtils.setSystemBarsVisible(this, false);
    };
    /**
     * Adapter position of the last holder attached with state 0; -1 until the first such attach,
     * which also records mFirstShowPosition, and each later change of position counts as one
     * slide.
     */
    private int mAttachedViewPosition = -1;
    private RelativeLayout mTopBar;
    private View mTopShadowView;
    /**
     * Built on first use in fadeOutWelcome and reused, so the end listener that hides the privacy
     * container is added only once.
     */
    private ValueAnimator mFadeAnimator;
    /**
     * Evaluated once per instance; when false the open-lock bar is never shown, and the value is
     * passed to every preview call.
     */
    protected final boolean mIsMagazineSupported = UserUtil.isOwnerUser();
    /**
     * ViewStubs for the lock bar and the service layer are inflated on first show; the matching
     * view fields stay null until then, which the visibility checks rely on.
     */
    private ViewStub mOpenLockBarStub;
    private OpenLockBottomBar mOpenLockBar;
    private ViewStub mOpenServiceLayerStub;
    private OpenServiceLayer mOpenServiceLayer;
    private View mPrivacyFragment;
    private ImageView mSettingView;
    private EnterAnimImgView mLockscreenImgView;
    private GuideAnimatorWrapper mGuideAnimatorWrapper;
    private MRecycleView mMRecycleView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ViewSlideAnimator mViewSlideAnimator;
    private final CoverScaleAlgorithm mCoverScaleAlgorithm = new CoverScaleAlgorithm();
    /**
     * Keeps the screen on for 30000 ms of idleness; started in onResume, stopped in onStop and
     * onDestroy, and restarted by touch release and by back presses.
     */
    private ScreenKeepOnHelper mIdleTimer;
    /**
     * Sent to the settings screen as the value before the current launch, then set true;
     * onNewIntent and onDestroy reset it.
     */
    private boolean mIsStartSetting;
    private ScreenStateLayoutView mScreenStateLayoutView;
    /**
     * Wallpaper of the single attached holder after the last settle. It is compared by identity to
     * detect a page change, so an equal but rebuilt object also counts as a change.
     */
    private MgzWallpaper mShowingMgzWallpaper;
    private final WallpaperListManager mListManager = WallpaperListManager.getInstance();

    /**
     * -1 means the dimension has not been read yet.
     */
    private int mNotifyBarHeight = -1;
    private boolean mIsArticleTipsShown;
    /**
     * The assignment inside this initializer sets mIsArticleTipsShown from the stored flag and
     * makes mIsArticleTipsNeeded its negation. Field initializers run in textual order, so both
     * are fixed before onCreate. mIsArticleTipsNeeded keeps its value for this instance even after
     * the tip is shown, which lets onStop hide tips shown during this session.
     */
    private final boolean mIsArticleTipsNeeded = !(mIsArticleTipsShown = LockScreenSettings.getDataBox().readBoolean("has_shown_article_tips", false));
    /**
     * Empty until startAdSession creates an id; show-end beacons reuse the latest one.
     */
    private String mAdSessionId = "";
    private long mLastUpdateCacheTime = 0;
    /**
     * Throttle for the content request made after hiding a wallpaper: 2 * 60 * 1000 = 120000 ms,
     * compared against SystemClock.elapsedRealtime().
     */
    private final long mMinUpdateInterval = 2 * 60 * 1000;
    /**
     * Report source mapped to the item ids shown under it; flushed by postAthenaShow once ten ids
     * are collected, and on stop.
     */
    private Map<String, List<String>> mSourceShowMap = new HashMap<>();

    /**
     * Fades the privacy container from alpha 1 to 0 over 300 ms; when the animation ends,
     * hidePrivacyFragment hides the view and removes the WelcomeFragment.
     */
    public void fadeOutWelcome() {
        if (mFadeAnimator == null) {
            mFadeAnimator = AnimatorUtil.createAnimator(300L,
                    new AnimatorUtil.PropertyTween(mPrivacyFragment, View.ALPHA, 1f, 0f, 0f, 300f, Interpolators.STANDARD_INTERPOLATOR));
            mFadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    hidePrivacyFragment();
                }
            });
        }
        mFadeAnimator.start();
    }

    /**
     * Reports whether today's wallpaper update count has reached the daily cap. The stored value
     * is "date#count" and the cap defaults to 6. Example: a stored date equal to
     * DateUtil2.getSysDate() with count 6 gives true; a count of 5 or any other date gives false.
     */
    public boolean isWpUpdatedCountMax() {
        String oldWPUpdatedCount = LockScreenSettings.getDataBox().readString("mgz_update_wp_count", "");
        int maxCount = LockScreenSettings.getDataBox().readInt("mgz_wp_update_count_max_in_day", 6);
        boolean isMax = false;
        if (!TextUtils.isEmpty(oldWPUpdatedCount)) {
            // stored as "date#count"
            String[] strs = oldWPUpdatedCount.split("#");
            // A value that does not split into exactly two parts counts as below the cap.
            if (strs.length == 2) {
                try {
                    String sysDate = strs[0];
                    int updatedCount = Integer.parseInt(strs[1]);
                    isMax = DateUtil2.getSysDate().equals(sysDate) && updatedCount >= maxCount;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "isWpUpdatedCountMax#" + isMax + " wpUpdatedCount:" + oldWPUpdatedCount + " maxCount:" + maxCount);
        return isMax;
    }

    private WallpaperListAdapter mWpAdapter;

    private LikeHidePopup mPopupMenu;

    /**
     * The theme is applied before super.onCreate so that it is in effect when the layout inflates.
     * setupRecycler must run before updateWallpaperList, which returns early while the adapter or
     * layout manager is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CreativeStore.getInstance().refresh();
        BrandStyleUtils.applyAppTheme(this, R.style.AppThemeHIOS_EnjoyWp, R.style.AppThemeXOS_EnjoyWp, R.style.AppThemeITEL_EnjoyWp, false);
        super.onCreate(savedInstanceState);
        PreviewService.sendActiveBroadcast(this);
        DebugLog.info(TAG, "onCreate");

        mIdleTimer = new ScreenKeepOnHelper(getWindow(), 30000L, TAG);
        // Kept false while this activity exists; onDestroy sets it back to true.
        CleanManager.isCleanEnabled = false;
        ImageLoader.init();
        PreloadManager.init(this);
        setContentView(R.layout.main_wallpaper_layout);
        initView();
        setScreenState();
        setupRecycler();
        mLastUiMode = getResources().getConfiguration().uiMode;
        // The first list comes synchronously from the store's current stats; later changes arrive
        // through the callback registered next.
        updateWallpaperList(CreativeStore.getInstance().getStats());
        mCreativeListCallback = this::onCreativeListChanged;
        CreativeStore.getInstance().addListener(mCreativeListCallback);
        recordStartTime();
        checkLockSetting();
        postChannelTagIfNeeded();
        registerPreferenceListener();
        // The slide animation requested here plays once the list is idle and the window has focus,
        // or on the next single-holder attach while resumed.
        mWpAdapter.requestSlideAnimOnNextLoad();
    }

    private CreativeStore.Callback2 mCreativeListCallback;

    /**
     * Store callback; it has the store feed its normal and direct wallpaper lists to
     * onCreativeChanged.
     */
    private void onCreativeListChanged() {
        DebugLog.debug(TAG, "creativeList callback return");
        CreativeStore.getInstance().forEachWallpaper(this::onCreativeChanged);
    }

    /**
     * Posts the selected channel only when the stored MGZ_NEED_POST_CHANNEL flag is true; runs on
     * create and on every new intent.
     */
    private void postChannelTagIfNeeded() {
        boolean postTag = LockScreenSettings.getDataBox().readBoolean("MGZ_NEED_POST_CHANNEL", false);
        if (postTag) {
            ChannelManager.getInstance().postSelectedChannel("mainActivitySdkTag");
        }
    }

    private ViewSlideAnimator getFocusHelper() {
        if (mViewSlideAnimator == null) {
            mViewSlideAnimator = new ViewSlideAnimator();
        }
        return mViewSlideAnimator;
    }

    private void setScreenState() {
        mScreenStateLayoutView.setScreenStateCallback(this::onScreenStateChanged);
    }

    /**
     * mScreenOffPending is armed in handlePendingActionOnResume and cleared here, in goBack and in
     * onBackPressed. So the activity is sent to the background at most once per arming, and not at
     * all after the user left through back or home.
     */
    private void onScreenStateChanged(int screenState) {
        // once the screen is off, send the still running activity to the background
        boolean isFinished = isFinishing() || isDestroyed();
        boolean isScreenOff = !isScreenOn();
        DebugLog.info(TAG, "setScreenState screenState = "
                + screenState + " isScreenOff = " + isScreenOff + " isFinished = " + isFinished);

        if (isScreenOff && !isFinished && mScreenOffPending) {
            mScreenOffPending = false;
            ActivityUtil.goBackground(MgzWallpaperActivity.this);
        }
    }

    /**
     * Enabling interception on the root layout must happen after findViewById has resolved
     * mScreenStateLayoutView.
     */
    private void initView() {
        mLockscreenImgView = findViewById(R.id.lockscreen_img);
        mScreenStateLayoutView = findViewById(R.id.main_layout);
        mPrivacyFragment = findViewById(R.id.fragment_privacy);
        mTopBar = findViewById(R.id.top_bar);
        mTopShadowView = findViewById(R.id.view_top_shadow);
        mSettingView = findViewById(R.id.sp_setting);
        mOpenLockBarStub = findViewById(R.id.view_stub_open_lock_bar);
        mOpenServiceLayerStub = findViewById(R.id.view_stub_open_service_layer);
        mMRecycleView = findViewById(R.id.recycler_view);
        mScreenStateLayoutView.setInterceptEnabled(true);
    }

    /**
     * Full replacement path. It clears tempRemove on every normal wallpaper, combines the normal
     * and direct lists through the manager, preloads web pages for sources that need pre-caching,
     * and resets the slide request state so that the new list can trigger another slide-based
     * request.
     */
    private void updateWallpaperList(Pair<List<MgzWallpaper>, List<MgzWallpaper>> pWps) {
        List<MgzWallpaper> normalWps = pWps.first;
        List<MgzWallpaper> directWps = pWps.second;
        // The id strings are built only when logging is enabled, since printIds walks every list.
        if (DebugLog.isLoggingEnabled()) {
            String header = "MAGAZINE UI# updateWpList start";
            String normalLine = "normalWps:" + normalWps.size() + OnlineWp.printIds(normalWps);
            String directLine = "directWps:" + directWps.size() + OnlineWp.printIds(directWps);
            DebugLog.debugLines(TAG, header, normalLine, directLine);
        }
        // After releaseViews has nulled the adapter and layout manager in onDestroy, late store
        // callbacks stop here.
        if (mWpAdapter == null || mLayoutManager == null) return;
        normalWps.forEach(p -> p.tempRemove = false);
        List<MgzWallpaper> newList = mListManager.initList(normalWps, directWps);
        if (DebugLog.isLoggingEnabled()) {
            String combinedHeader = "MAGAZINE UI# updateWpList combined";
            String combinedLine = "combined:" + newList.size() + OnlineWp.printIds(newList);
            DebugLog.debugLines(TAG, combinedHeader, combinedLine);
        }

        List<MgzWallpaper> normalList = new ArrayList<>();
        for (MgzWallpaper itemToUpload : normalWps) {
            boolean needPreCacheWeb = OnlineSyncUtil.isNeedPreCacheWeb(itemToUpload.getSource());
            if (needPreCacheWeb) {
                normalList.add(itemToUpload);
            }
        }
        PreloadManager.preload(normalList, MgzWallpaperActivity::buildPreloadData);

        resetSlideRequestState();
        // setList replaces everything, so any deferred merge is dropped rather than applied on
        // top.
        mPendingListRefresh = false;
        mWpAdapter.setList(newList);
    }

    private void resetSlideRequestState() {
        mRequestedForSlide = false;
        mCanRequestBean = false;
    }

    private int getNotifyBarHeight() {
        if (mNotifyBarHeight == -1) {
            mNotifyBarHeight = getResources().getDimensionPixelSize(R.dimen.item_default_notify_bar_height);
        }
        return mNotifyBarHeight;
    }

    /**
     * The lock bar counts as showing only once its stub is inflated and the view is VISIBLE; the
     * padding and check logic all go through this test.
     */
    private boolean isOpenLockBarShowing() {
        return mOpenLockBar != null && mOpenLockBar.getVisibility() == View.VISIBLE;
    }

    private boolean isOpenServiceLayerShowing() {
        return mOpenServiceLayer != null && mOpenServiceLayer.getVisibility() == View.VISIBLE;
    }

    /**
     * Inflates the stub on first use. If inflation throws, the exception is logged and
     * findViewById may return null, in which case nothing else happens. When the bar is not yet
     * visible, this wires its buttons, pads every attached cover by the notify-bar height and
     * reports the exposure on the background executor.
     */
    private void showOpenLockBar() {
        if (mOpenLockBar == null && mOpenLockBarStub != null) {
            try {
                mOpenLockBarStub.inflate();
            } catch (Exception e) {
                DebugLog.error(TAG, "mOpenLockBarStub inflate ex:" + e);
            }
            mOpenLockBar = findViewById(R.id.open_lock_bar);
        }
        if (mOpenLockBar == null) {
            return;
        }
        if (mOpenLockBar.getVisibility() != View.VISIBLE) {
            mOpenLockBar.setButtonActions(this::onLockBarOk, this::onLockBarCancel);
            mWpAdapter.getAttachedHolders().forEach(this::padHolderBottom);
            WallpaperExecutors.executor.execute(MgzWallpaperActivity::reportLockBarExposure);
        }
    }

    /**
     * The report helpers here and below run on WallpaperExecutors.executor so that tracking work
     * stays off the UI thread.
     */
    private static void reportLockBarExposure() {
        AthenaUtil.trackDataLine(2490, "backpage_ex", "source", "1");
    }

    /**
     * Accepting turns the carousel switch on, marks the ribbon content as shown with status 1,
     * reloads the store cache and tracks the switch source before animating the bar away.
     */
    private void onLockBarOk() {
        DebugLog.error(TAG, "mOpenLockBar click ok");
        DataBoxFactory.getDataBox(this).putBoolean(EXTRA_MGZ_LOCKSCREEN_CAROUSEL_ENABLED, true);
        SwitchUtil.setRibbonFirstContentShown(AppUtils.getAppContext(), true);
        DataBoxFactory.getDataBox(AppUtils.getAppContext()).putInt("lockscreen_ribbon_status", 1);
        CreativeStore.getInstance().loadCache();
        CarouselSwitchTracker.trackSwitchAsync("open", "user_wallpaper_lock_bar");
        hideOpenLockBar();
        WallpaperExecutors.executor.execute(() -> reportLockBarOk());
    }

    private static void reportLockBarOk() {
        AthenaUtil.trackDataLine(2490, "backpage_cl", "icon", "1");
    }

    private void onLockBarCancel() {
        DebugLog.error(TAG, "mOpenLockBar click cancel");
        hideOpenLockBar();
    }

    /**
     * Animated hide for user actions; covers get their bottom padding through setBottomPadding
     * instead of having it cleared.
     */
    private void hideOpenLockBar() {
        if (mOpenLockBar != null && mOpenLockBar.getVisibility() == View.VISIBLE) {
            mOpenLockBar.animateHide();
            mWpAdapter.getAttachedHolders().forEach(this::applyBottomPadding);
        }
    }

    /**
     * Immediate hide used on a new intent; covers drop the extra bottom padding at once.
     */
    private void dismissOpenLockBar() {
        if (mOpenLockBar != null && mOpenLockBar.getVisibility() == View.VISIBLE) {
            mOpenLockBar.hide();
            mWpAdapter.getAttachedHolders().forEach(CoverViewHolder::resetBottomPadding);
        }
    }

    /**
     * Posted 200 ms after onResume while the bar shows. The check runs on the wallpaper executor.
     * whenCompleteAsync without an executor continues on the common ForkJoin pool, so
     * onHideOpenLockCheck posts the hide back to mHandler.
     */
    private final Runnable mCheckHideOpenLockBarRunnable = () -> {
        if (isOpenLockBarShowing()) {
            CompletableFuture.supplyAsync(MgzWallpaperActivity.this::shouldHideOpenLockBar, WallpaperExecutors.executor)
                    .whenCompleteAsync(MgzWallpaperActivity.this::onHideOpenLockCheck);
        }
    };

    /**
     * True only when wallpaper changing is supported, the carousel is not set, and the stored
     * switch is true. The switch defaults to !isCarouselSet, so when the carousel is not set and
     * nothing is stored, supported devices hide the bar.
     */
    private Boolean shouldHideOpenLockBar() {
        boolean isCarouselSet = CarouselChecker.getInstance().isSet(this);
        boolean isCarouselEnabled = DataBoxFactory.getDataBox(this).readBoolean(EXTRA_MGZ_LOCKSCREEN_CAROUSEL_ENABLED, !isCarouselSet);

        boolean isSupportChangeWp = CarouselChecker.getInstance().isSupportChangeWp();
        DebugLog.error(TAG, "mCheckHideOpenLockBarRunnable isSupportChangeWp:"
                + isSupportChangeWp + " isSet:" + isCarouselSet + " isCarouselEnabled:" + isCarouselEnabled);
        return isSupportChangeWp && !isCarouselSet && isCarouselEnabled;
    }

    /**
     * Runs off the main thread; the view change is posted to mHandler.
     */
    private void onHideOpenLockCheck(Boolean hide, Throwable ex) {
        DebugLog.error(TAG, "mCheckHideOpenLockBarRunnable opened:" + hide + " ex:" + ex);
        if (hide) {
            mHandler.post(MgzWallpaperActivity.this::hideOpenLockBar);
        }
    }

    /**
     * Pads contentView directly, while applyBottomPadding goes through the holder's own setter;
     * showOpenLockBar uses the first and hideOpenLockBar the second.
     */
    private void padHolderBottom(CoverViewHolder holder) {
        holder.contentView.setPaddingRelative(0, 0, 0, getNotifyBarHeight());
    }

    private void applyBottomPadding(CoverViewHolder holder) {
        holder.setBottomPadding(getNotifyBarHeight());
    }

    /**
     * Built on first use and shared by the RecyclerView, the attach logic, goExplore and the
     * lifecycle methods, so the scroll and click guide counters persist across them.
     */
    private GuideAnimatorWrapper getStatsHelper() {
        if (mGuideAnimatorWrapper == null) {
            mGuideAnimatorWrapper = new GuideAnimatorWrapper(this);
        }
        return mGuideAnimatorWrapper;
    }

    /**
     * Clears the show and report tracking before building a new RingLayoutManager and adapter, so
     * this path always starts with empty dedupe lists.
     */
    private void setupRecycler() {
        if (mShownItemKeys == null) {
            mShownItemKeys = new ArrayList<>();
        } else {
            mShownItemKeys.clear();
        }
        if (mSourceShowMap == null) {
            mSourceShowMap = new HashMap<>(16);
        } else {
            mSourceShowMap.clear();
        }

        if (mReportedItemKeys == null) {
            mReportedItemKeys = new ArrayList<>();
        } else {
            mReportedItemKeys.clear();
        }
        RingLayoutManager ringLayoutManager = new RingLayoutManager(this);
        mLayoutManager = ringLayoutManager;
        mWpAdapter = new WallpaperListAdapter(this, ringLayoutManager);
        MagazineSnapHelper magazineSnapHelper = new MagazineSnapHelper();
        magazineSnapHelper.setParallaxCallback(mCoverScaleAlgorithm::computeParams);
        // SnapHelper.attachToRecyclerView throws IllegalStateException when another
        // OnFlingListener is already set, so any existing one is cleared first.
        mMRecycleView.setOnFlingListener(null);
        magazineSnapHelper.attachToRecyclerView(mMRecycleView);
        mMRecycleView.setLayoutManager(mLayoutManager);
        mMRecycleView.setAdapter(mWpAdapter);
        mMRecycleView.setItemViewCacheSize(2);
        mMRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Once scrolling stops, a merge that was deferred during the swipe is retried.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mPendingListRefresh) {
                    MgzWallpaperActivity.this.applyOrDeferUpdate();
                }
                // The pending slide animation plays only when the list is idle and the window has
                // focus; onWindowFocusChanged covers the opposite order.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mHasFocus) {
                    DebugLog.debug(TAG, "playCurrentSlideAnim onScrollStateChanged");
                    mWpAdapter.playPendingSlideAnim();
                }
            }
        });
        mMRecycleView.setGuideAnimatorWrapper(getStatsHelper());
        mScreenStateLayoutView.setBackground(null);

        mWpAdapter.setWidgetListener(this::onWidgetClicked);
        mWpAdapter.setAttachListener(this::onViewAttachChanged);
        mWpAdapter.setActionListener(new WallpaperListAdapter.ItemActionListener() {
            @Override
            public void onItemTapped(CoverViewHolder holder) {
                DebugLog.debug(TAG, "onItemImgClick");
                // A tap toggles focus mode only when exactly one page is attached, that is, not in
                // the middle of a swipe.
                if (MgzWallpaperActivity.this.mWpAdapter.getAttachedHolders().size() == 1) {
                    getFocusHelper().toggle(holder, mTopBar, mTopShadowView);
                }
            }

            @Override
            public void onActionTapped(CoverViewHolder holder, View targetView) {
                MgzWallpaper wallpaper = holder.wallpaper;
                String source = wallpaper.getSource();
                String id = wallpaper.getId();
                DebugLog.debug(TAG, "onMenuBtnClick clicked layout:" + holder.getLayoutPosition() + " adapterPos:" + holder.getBindingAdapterPosition());
                mPopupMenu = new LikeHidePopup(mScreenStateLayoutView.getContext(), wallpaper, (view, menuId) -> {
                    // Liking toggles the state against tmpLikeState; the list is not rebuilt.
                    if (menuId == R.id.like) {
                        // liking only updates the state, the list stays as it is
                        CreativeStore.getInstance().updateWallpaper(source, id, !wallpaper.tmpLikeState);
                    } else if (menuId == R.id.hide) {
                        CreativeStore.getInstance().addWallpaper(source, id, false);
                        if (mWpAdapter != null) {
                            // The next item id is found before the wallpaper is deleted, because
                            // the lookup needs the wallpaper still in the adapter list. A deferred
                            // merge is dropped since updateList replaces the list.
                            int holderPos = holder.getBindingAdapterPosition();
                            mPendingListRefresh = false;
                            String nextId = findNextItemId(wallpaper, holderPos);
                            List<MgzWallpaper> wps = mListManager.deleteWallpaper(wallpaper);
                            mWpAdapter.updateList(wps, nextId);
                            long now = SystemClock.elapsedRealtime();
                            int curItemSize = mWpAdapter.getItemSize();
                            // Example: 9 items remain and the last request was 3 minutes ago, so a
                            // request is made and the time recorded; another hide 30 s later makes
                            // no request even though fewer than 10 items remain.
                            if (curItemSize < 10 && ((now - mLastUpdateCacheTime) >= mMinUpdateInterval)) {
                                mLastUpdateCacheTime = now;
                                TaskScheduler.getInstance().requestTask(TaskScheduler.RequestTag.TAG_REQUEST_BEAN_NOW);
                            }
                            // When hiding empties the adapter, the list is rebuilt from the
                            // store's full data.
                            if (curItemSize <= 0) {
                                CreativeStore.getInstance().forEachWallpaper(MgzWallpaperActivity.this::updateWallpaperList);
                            }
                        }
                    }
                });
                mPopupMenu.inflateView(mScreenStateLayoutView).setAnchorView(targetView).show();
            }

            @Override
            public void onPreviewTapped(CoverViewHolder holder) {
                DebugLog.debug(TAG, "onItemBtnClick");
                // The article tip is hidden after the tap, whichever path goExplore takes.
                goExplore(holder.wallpaper);
                holder.setTipVisible(false);
            }

            @Override
            public void onWidgetTapped(CoverViewHolder holder, WidgetBean widget) {
                DebugLog.debug(TAG, "onWidgetClick widgetBean=" + widget);
                // Only widgets tapped on a cover reach here; onWidgetClicked is a separate
                // listener that buffers exposure ids.
                IntentUtil.startWidgetActivity(MgzWallpaperActivity.this, widget);
                FirebaseUtil.logEvent("artical_click_mag_fb_widget", null);
                FirebaseUtil.logEvent("artical_click_iner_mag_fb_widget", null);
                AthenaUtil.track(2490, "artical_click_mag", "ID", widget.getTraceId(), "SOURCE", widget.getSourceName(),
                        "TYPE", "2", "tappable_title", SwitchUtil.getRibbonState(AppUtils.getAppContext()));
            }

        });
    }

    /**
     * Rotates the list so that the item with the given id comes first.
     *
     * @param list     the list to rotate
     * @param targetId id of the item to put first
     */
    private void rotateListToId(List<MgzWallpaper> list, String targetId) {
        if (TextUtils.isEmpty(targetId) || list == null || list.isEmpty()) {
            return;
        }

        int idx = -1;
        for (int i = 0; i < list.size(); i++) {
            MgzWallpaper wallpaper = list.get(i);
            if (TextUtils.equals(wallpaper.getId(), targetId)) {
                idx = i;
                DebugLog.debug(TAG, " rotateListToTargetId idx = " + idx + " , itemId = " + targetId);
                break;
            }
        }

        // Mutates the list in place. Example: [A, B, C, D] with target C gives idx 2, and rotate
        // by -2 yields [C, D, A, B]. A target that is absent or already at index 0 leaves the list
        // unchanged.
        if (idx > 0) {
            Collections.rotate(list, -idx);
        }
    }

    private boolean mHasFocus;
    /**
     * Set once the slide-driven content request has fired, so one list gets at most one such
     * request until updateWallpaperList or onNewIntent resets it.
     */
    private boolean mRequestedForSlide;
    /**
     * Set when the daily update cap was reached at the slide threshold; it also blocks any further
     * threshold checks until reset.
     */
    private boolean mCanRequestBean;

    /**
     * Adapter callback for every holder attach and detach. State 0 is an attach. Padding and
     * overlay visibility follow the lock bar and service layer on every call. Position, slide
     * count and preview logic run only once a single page is settled.
     */
    private void onViewAttachChanged(CoverViewHolder holder, int state) {
        if (isOpenLockBarShowing()) {
            holder.contentView.setPaddingRelative(0, 0, 0, getNotifyBarHeight());
        } else {
            holder.contentView.setPaddingRelative(0, 0, 0, 0);
        }
        if (isOpenServiceLayerShowing()) {
            holder.overlayView.setAlpha(0f);
            holder.overlayView.setVisibility(View.GONE);
        } else {
            holder.overlayView.setAlpha(1f);
            holder.overlayView.setVisibility(View.VISIBLE);
        }

        // state 0: the holder has been attached
        boolean mainHolderAttached = (state == 0);
        // The stored tip flag flips on the first main attach even when that wallpaper has no
        // article URL, so the tip has only that one chance to appear.
        if (mainHolderAttached) {
            MgzWallpaper wp = holder.wallpaper;
            boolean hasUrl = wp instanceof OnlineWp ? !TextUtils.isEmpty(((OnlineWp) wp).getMagazine_url()) : false;
            boolean showTips = !mIsArticleTipsShown && hasUrl;
            holder.setTipVisible(showTips);
            if (!mIsArticleTipsShown) {
                mIsArticleTipsShown = true;
                LockScreenSettings.getDataBox().putBoolean("has_shown_article_tips", true);
            }
            // The widget is refreshed only when no tip covers the cover.
            if (!showTips) {
                mWpAdapter.refreshWidget(holder);
            }
        } else {
            holder.setTipVisible(false);
        }
        int curViewPosition = holder.getAdapterPosition();
        if (mAttachedViewPosition == -1) {
            mFirstShowPosition = curViewPosition;
        }

        if (mainHolderAttached) {
            // Example: attaches at positions 3, then 4, then 4 again raise mSlideCount from 0 to
            // 1; the first attach only sets the position.
            if (mAttachedViewPosition != -1 && curViewPosition != mAttachedViewPosition) {
                mSlideCount++;
            }
            mAttachedViewPosition = curViewPosition;
        }

        DebugLog.debug(TAG, "onViewAttachChanged#init mAttachedViewPosition:" + mFirstShowPosition
                + " cur pos:" + curViewPosition + " slideCount:" + mSlideCount + "--state: " + state);

        // After five or more slides the request is made only if the daily cap is not reached;
        // otherwise mCanRequestBean blocks the check for the rest of this list.
        if (mainHolderAttached && mSlideCount >= 5 && !mRequestedForSlide && !mCanRequestBean) {
            if (isWpUpdatedCountMax()) {
                mCanRequestBean = true;
            } else {
                DebugLog.debug(TAG, "onViewAttachChanged#request:MgzWallpaperActivitySLIDE");
                mRequestedForSlide = true;
                TaskScheduler.getInstance().requestTask(TaskScheduler.RequestTag.TAG_REQUEST_BEAN_NOW_FOR_SLIDE);
            }
        }

        if (mWpAdapter == null) {
            return;
        }

        int holderCount = mWpAdapter.getAttachedHolders().size();
        DebugLog.debug(TAG, "onViewAttachChanged holder = " + (mainHolderAttached ? " attached " : " detached ") + holderCount);
        if (holderCount == 0) {
            return;
        }
        // Two or more attached holders mean a swipe is in progress, so show-end beacons for the
        // page being left are sent and nothing else is done.
        if (holderCount > 1) {
            reportShowEndBeacons();
            return;
        }
        CoverViewHolder mainHolder = mWpAdapter.getAttachedHolders().get(0);
        // The pending slide animation plays only while the activity is resumed.
        if (mResumed) {
            mWpAdapter.playPendingSlideAnim();
        }
        // A completed swipe needs a previous wallpaper, so the first page shown counts as changed
        // but not as swiped.
        boolean isFingerScrollCompleted = mShowingMgzWallpaper != null && mShowingMgzWallpaper != mainHolder.wallpaper;
        boolean isChangedWp = mShowingMgzWallpaper != mainHolder.wallpaper;
        DebugLog.debug(TAG, "onViewAttachChanged isFingerScrollCompleted = " + isFingerScrollCompleted + "---isChangedWp: " + isChangedWp);
        mShowingMgzWallpaper = mainHolder.wallpaper;

        // flush a deferred refresh as soon as the list is settled; otherwise keep deferring.
        if (mPendingListRefresh) {
            applyOrDeferUpdate();
        }
        //wallpaper guide animation
        MgzWallpaper sayHiWp = mShowingMgzWallpaper;
        // The scroll guide is set to 3 scroll times after a real swipe, and only for online
        // wallpapers whose source type is not 2 once privacy is agreed.
        if (sayHiWp instanceof OnlineWp && ((OnlineWp) sayHiWp).getSourceType() != 2 && LockScreenSettings.isPrivacyAgreed()) {
            if (isFingerScrollCompleted && !getStatsHelper().isScrollGuideDone()) {
                getStatsHelper().setScrollTimes(3);
            }
            refreshGuideAnimation();
        }

        // On a page change the preview is updated, the top bar is brought back if focus mode hid
        // it, and the exposure is counted.
        if (isChangedWp) {
            DebugLog.debug(TAG, "onViewAttachChanged mMainHolder = " + mShowingMgzWallpaper.getId());
            applyCarouselForWallpaper(mShowingMgzWallpaper);
            getFocusHelper().showIfHidden(holder, mTopBar, mTopShadowView);
            onWallpaperShown();
        }
    }

    /**
     * Sends show-end beacons once per id-plus-itemId key, only for online wallpapers and only when
     * the user has agreed and opened the app; the position sent is the 1-based slide count.
     */
    private void reportShowEndBeacons() {
        if (mShowingMgzWallpaper != null
                && !mReportedItemKeys.contains(mShowingMgzWallpaper.getId() + mShowingMgzWallpaper.itemId)
                && isMagazineEnabled() && mShowingMgzWallpaper instanceof OnlineWp) {
            mReportedItemKeys.add(mShowingMgzWallpaper.getId() + mShowingMgzWallpaper.itemId);
            SourceTrackUtil.trackShowOrClick(mAdSessionId, mShowingMgzWallpaper.getId(),
                    ((OnlineWp) mShowingMgzWallpaper).getShowEndBeacons(), "" + getPostPosition(), true,
                    ((OnlineWp) mShowingMgzWallpaper).groupId);
        }
    }

    /**
     * Rebuilds the list in place, keeping the wallpaper that is shown right now first.
     */
    private void rebuildListAnchoredToShowing() {
        if (mWpAdapter == null) {
            return;
        }
        // The flag is cleared before the empty check, so an empty manager list does not leave the
        // refresh pending.
        mPendingListRefresh = false;
        List<MgzWallpaper> wallpapers = mListManager.getWallpaperList();
        if (wallpapers.isEmpty()) {
            DebugLog.debug(TAG, "rebuildListAnchoredToShowing empty wallpapers");
            return;
        }
        MgzWallpaper showing = mShowingMgzWallpaper;
        // The manager's list is rotated in place so that the showing wallpaper stays first, which
        // keeps the visible page from jumping.
        rotateListToId(wallpapers, showing != null ? showing.getId() : null);
        List<MgzWallpaper> displayList = mListManager.buildDisplayList(wallpapers);
        mWpAdapter.updateList(displayList, null);
    }

    /**
     * Applies a merged list now, posts it, or defers it. Updates are deferred while scrolling,
     * while several pages are attached, or while the single page is a non-normal online wallpaper.
     * With no holders attached, the update applies at once.
     */
    private void applyOrDeferUpdate() {
        if (mWpAdapter == null || mMRecycleView == null) {
            return;
        }
        List<CoverViewHolder> holders = mWpAdapter.getAttachedHolders();
        int size = holders.size();
        boolean isSingleHolder = size == 1;
        boolean isSingleNonNormal = isSingleHolder && isNonNormalOnline(holders.get(0).wallpaper);
        // defer while scrolling, while several pages are visible or while a non-normal page is shown
        if (size > 0 && (mMRecycleView.getScrollState() != 0 || !isSingleHolder || isSingleNonNormal)) {
            mPendingListRefresh = true;
            DebugLog.debug(TAG, "applyOrDeferUpdate pending");
        } else if (mMRecycleView.isComputingLayout()) {
            mMRecycleView.post(this::rebuildListAnchoredToShowing);
            DebugLog.debug(TAG, "applyOrDeferUpdate post (computingLayout)");
        } else {
            rebuildListAnchoredToShowing();
            DebugLog.debug(TAG, "applyOrDeferUpdate update");
        }
    }

    private boolean isNonNormalOnline(MgzWallpaper wallpaper) {
        return wallpaper instanceof OnlineWp && !((OnlineWp) wallpaper).isNormalType();
    }

    /**
     * Flattens the map into one event. Example: {a: [1, 2], b: [3]} gives ID "[a#1, a#2, b#3]",
     * CNT "3" and SOURCE "[a, b]", in HashMap iteration order. Sources with empty lists, as added
     * by goExplore, appear in SOURCE only.
     */
    private void postAthenaShow() {
        DebugLog.debug(TAG, "postAthenaShow:" + mSourceShowMap);
        if (mSourceShowMap != null && !mSourceShowMap.isEmpty()) {
            List<String> froms = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, List<String>> keyValue : mSourceShowMap.entrySet()) {
                String key = keyValue.getKey();
                List<String> itemIds = keyValue.getValue();
                froms.add(key);
                if (itemIds != null && itemIds.size() > 0) {
                    for (String id : itemIds) {
                        ids.add(key + "#" + id);
                    }
                }
            }
            AthenaUtil.track(2490, "image_show_mag", "ID", ids.toString(), "CNT", ids.size() + "", "SOURCE", froms.toString());
            mSourceShowMap.clear();
        }
    }

    private void clearShowMap() {
        if (mSourceShowMap != null) {
            mSourceShowMap.clear();
        }
    }

    /**
     * Returns null for normal or non-online wallpapers, and for lists of one item or fewer. The
     * index hint is checked against the list by identity and falls back to indexOf. Example: size
     * 4 and idx 3 gives nextIdx 0.
     */
    private String findNextItemId(MgzWallpaper changedWp, int idx) {
        if (!(changedWp instanceof OnlineWp) || ((OnlineWp) changedWp).isNormalType()) {
            return null;
        }
        int nextIdx;
        List<MgzWallpaper> list = mWpAdapter.getList();
        int size = list.size();
        if (size <= 1) {
            return null;
        }
        if (idx < 0 || idx >= size || list.get(idx) != changedWp) {
            idx = list.indexOf(changedWp);
        }
        if (idx < 0) {
            return null;
        }
        nextIdx = (idx + 1) % size;
        DebugLog.debugLines(TAG, "findNextItemId nextIdx = " + nextIdx);
        return list.get(nextIdx).getId();
    }

    /**
     * Any online wallpaper in the new normal list starts the welcome or gating flow. A change in
     * the list's class replaces the list; otherwise the lists are merged and applied or deferred.
     */
    private void onCreativeChanged(Pair<List<MgzWallpaper>, List<MgzWallpaper>> pair) {
        List<MgzWallpaper> normalWps = pair.first;
        List<MgzWallpaper> directWps = pair.second;
        if (mWpAdapter == null || mLayoutManager == null) return;
        List<MgzWallpaper> oldWps = mWpAdapter.getList();
        boolean hasOnlineWp = normalWps.stream().anyMatch(p -> p instanceof OnlineWp);
        if (hasOnlineWp) {
            showWelcomeOrBack();
        }
        if (hasDifferentTypes(oldWps, normalWps)) {
            updateWallpaperList(pair);
        } else {
            mListManager.onListChanged(normalWps, (List) directWps);
            applyOrDeferUpdate();
        }
    }

    /**
     * Static entry that starts a new ad session on the given activity with a fresh session id.
     */
    public static void reportAd(MgzWallpaperActivity activity, String source, List<BeaconBean> showStartBeacons, String count, String groupId) {
        activity.startAdSession(source, showStartBeacons, count, groupId);
    }

    /**
     * Example: an old list of local wallpapers only is class 3, and a new one with a normal online
     * item is class 0, so the change replaces the whole list.
     */
    private boolean hasDifferentTypes(List<MgzWallpaper> old, List<MgzWallpaper> newList) {
        int oldType = classifyWallpapers(old);
        int newType = classifyWallpapers(newList);
        return oldType != newType;
    }

    /**
     * Returns 0, 1 or 2 for the first wallpaper kind found in the list, 3 when none of them is found.
     */
    private int classifyWallpapers(List<MgzWallpaper> list) {
        // Classes are tested in priority order. A list holding both a direct online and a normal
        // online wallpaper is class 0.
        boolean hasOnline = list.stream().anyMatch(w -> isNormalOnline(w));
        if (hasOnline) {
            return 0;
        }
        boolean hasDirectOnline = list.stream().anyMatch(w -> isDirectOnline(w));
        if (hasDirectOnline) {
            return 1;
        }
        boolean hasDirect = list.stream().anyMatch(w -> isDirectType(w));
        if (hasDirect) {
            return 2;
        }
        return 3;
    }

    private static boolean isNormalOnline(MgzWallpaper w) {
        return w instanceof OnlineWp && ((OnlineWp) w).getSourceType() != 2;
    }

    private static boolean isDirectOnline(MgzWallpaper w) {
        return w instanceof OnlineWp && ((OnlineWp) w).getSourceType() == 2;
    }

    private static boolean isDirectType(MgzWallpaper wp) {
        return wp.type == 2;
    }

    private DataBox.DataListener mPreferenceChangeListener;

    /**
     * Removed again in onDestroy.
     */
    private void registerPreferenceListener() {
        mPreferenceChangeListener = this::onPreferenceChanged;
        DataBoxFactory.getDataBox(this).addListener(mPreferenceChangeListener);
    }

    /**
     * Only a change of lockscreen_ribbon_status matters. The refresh is posted to mHandler so it
     * runs on the UI thread whatever thread delivers the change.
     */
    private void onPreferenceChanged(String key) {
        if (!"lockscreen_ribbon_status".equals(key)) {
            return;
        }
        mHandler.post(this::detachAllIdleHolders);
    }

    /**
     * The preload entry pairs the original article URL with the pre-cache URL after the version
     * parameter is added; items that are not online yield null.
     */
    private static PreloadData buildPreloadData(MgzWallpaper wallpaper) {
        if (wallpaper instanceof OnlineWp) {
            String originalUrl = ((OnlineWp) wallpaper).getMagazine_url_original();
            String appendedUrl = WebViewUtil.appendVersionParam(OnlineSyncUtil.appendPreCacheUrl(originalUrl, wallpaper.getSource()));
            return PreloadManager.createPreloadData(originalUrl, appendedUrl);
        }
        return null;
    }

    private static boolean isOnlineItem(MgzWallpaper wallpaper) {
        return wallpaper instanceof OnlineWp;
    }

    private void checkLockSetting() {
        CarouselChecker.getInstance().isSet(this);
    }

    private int mSlideCount;
    private int mFirstShowPosition;
    private boolean mPendingListRefresh;

    /**
     * Wallpapers with display scene 2 are skipped. The switch defaults to true here. Without
     * window focus, the preview is stored in mPendingWindowTask; a later call replaces any earlier
     * one, so only the last wallpaper is previewed. A null wallpaper, as onNewIntent may pass,
     * does nothing.
     */
    private void applyCarouselForWallpaper(MgzWallpaper wallpaper) {
        boolean isTemplate = wallpaper instanceof OnlineWp && ((OnlineWp) wallpaper).getDisplayScene() == 2;
        if (isTemplate) {
            return;
        }
        boolean enabled = DataBoxFactory.getDataBox(this).readBoolean(EXTRA_MGZ_LOCKSCREEN_CAROUSEL_ENABLED, true);
        if (wallpaper != null && enabled) {
            if (mHasFocus) {
                PreviewService.onPreviewWpChanged(this, wallpaper, mIsMagazineSupported);
            } else {
                // run once the window gains focus
                mPendingWindowTask = (ctx) -> previewWallpaperWithContext(wallpaper, ctx);
            }
        }
    }

    private void previewWallpaperWithContext(MgzWallpaper wallpaper, Context ctx) {
        PreviewService.onPreviewWpChanged(ctx, wallpaper, mIsMagazineSupported);
    }

    /**
     * With privacy agreed, this only recomputes which gate to show. Otherwise it shows the privacy
     * container and either adds a WelcomeFragment or gives an existing one the new callback, so
     * acceptance reaches this instance. commitAllowingStateLoss avoids an exception when the
     * commit happens after the state is saved.
     */
    private void showWelcomeOrBack() {
        DebugLog.debug(TAG, "showWelcomeOrBack");
        if (LockScreenSettings.isPrivacyAgreed()) {
            updateOpenServiceState();
        } else {
            mPrivacyFragment.setAlpha(1f);
            mPrivacyFragment.setVisibility(View.VISIBLE);
            WelcomeCallback welcomeCallback = new WelcomeCallback() {
                @Override
                public void onAccepted() {
                    LockScreenSettings.setAppOpened(true);
                    LockScreenSettings.setPrivacyAgreed(true);
                    // Accepting on a supported device also turns the carousel on, just as the lock
                    // bar does, before the welcome fades out.
                    if (OobeUtil.isMagazineSupported()) {
                        DataBoxFactory.getDataBox(MgzWallpaperActivity.this).putBoolean(EXTRA_MGZ_LOCKSCREEN_CAROUSEL_ENABLED, true);
                        DataBoxFactory.getDataBox(AppUtils.getAppContext()).putInt("lockscreen_ribbon_status", 1);
                        SwitchUtil.setRibbonFirstContentShown(AppUtils.getAppContext(), true);
                        CreativeStore.getInstance().loadCache();
                        CarouselSwitchTracker.trackSwitchAsync("open", "user_wallpaper_welcome");
                    }
                    removeWelcomeFragment();
                    refreshGuideAnimation();
                }
            };
            Fragment frg = getSupportFragmentManager().findFragmentById(R.id.fragment_privacy);
            if (frg == null) {
                WelcomeFragment welcome = new WelcomeFragment();
                welcome.setCallback(welcomeCallback);
                DebugLog.debug(TAG, "add welcomeFragment");
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_privacy, welcome)
                        .commitAllowingStateLoss();
            } else if (frg instanceof WelcomeFragment) {
                ((WelcomeFragment) frg).setCallback(welcomeCallback);
            }
        }
    }

    /**
     * Called when the fade ends and on every stop, so an unaccepted welcome is removed when
     * leaving and added again by the next showWelcomeOrBack.
     */
    private void hidePrivacyFragment() {
        if (mPrivacyFragment != null) {
            mPrivacyFragment.setVisibility(View.GONE);
            Fragment privacyFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_privacy);
            if (privacyFragment instanceof WelcomeFragment) {
                getSupportFragmentManager().beginTransaction().remove(privacyFragment).commitAllowingStateLoss();
            }
        }
    }

    private void removeWelcomeFragment() {
        DebugLog.debug(TAG, "removeWelcomeFragment() ");
        fadeOutWelcome();
    }

    private long mStopTimeMillis;
    private int mLastUiMode;

    /**
     * Runs on create and on each new intent; the channel list is requested only while no channel
     * ids are stored.
     */
    private void requestInitialData() {
        showTipsOverlay();
        TaskScheduler.getInstance().requestTask(TaskScheduler.RequestTag.TAG_REQUEST_INTERVAL);
        TaskScheduler.getInstance().requestTask(TaskScheduler.RequestTag.TAG_REQUEST_CONFIG_BEAN);
        String channelIds = LockScreenSettings.getDataBox().readString("mgz_channel_list", "");
        if (TextUtils.isEmpty(channelIds)) {
            ChannelManager.getInstance().requestChannelsIfNeeded();
        }
    }

    /**
     * Runs once with this activity on the next focus gain and is then cleared.
     */
    private Consumer<Context> mPendingWindowTask;

    private boolean mScreenOffPending;


    @Override
    protected void onStart() {
        super.onStart();
        // Start of the visible period; onStop reports the elapsed milliseconds as ms_dur.
        mStopTimeMillis = SystemClock.elapsedRealtime();
        DebugLog.info(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AthenaUtil.trackDataLine(2490, "ms_dur", "dur", "" + (SystemClock.elapsedRealtime() - mStopTimeMillis));
        // Every pending handler callback is dropped, including the system-bar runnables and the
        // lock-bar check. The preview is then stopped after 120000 ms unless onResume or onDestroy
        // cancels it first.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mPreviewOnStopRunner, 120000L);
        // 记录当前播放的，通知栏点击后，放到首位
        if (mShowingMgzWallpaper != null) {
            String curId = mShowingMgzWallpaper.getId();
            // A non-normal online wallpaper is not saved; the next item's id is saved instead.
            // Example: the list [A, B, C] while C is shown saves A.
            if (isNonNormalOnline(mShowingMgzWallpaper)) {
                List<MgzWallpaper> wps = mWpAdapter.getList();
                int curIdx = wps.indexOf(mShowingMgzWallpaper);
                if (curIdx >= 0 && !wps.isEmpty()) {
                    int nextIdx = (curIdx + 1) % wps.size();
                    curId = wps.get(nextIdx).getId();
                }
            }
            LockScreenSettings.getDataBox().putString("mgz_saved_wallpaper_id", curId);
            DebugLog.debug(TAG, "onStop save wallpaperId:" + curId);
        }

        if (mIdleTimer != null) {
            mIdleTimer.stop();
        }
        mWidgetClickIdsWrapper.flush();
        DebugLog.info(TAG, "onStop:" + isMagazineEnabled());
        if (isMagazineEnabled()) {
            postAthenaShow();
            // Tips shown during this session are hidden on the attached covers so they do not
            // reappear on return.
            if (mIsArticleTipsNeeded && mIsArticleTipsShown) {
                ArrayList<CoverViewHolder> holders = mWpAdapter.getAttachedHolders();
                if (!holders.isEmpty()) {
                    holders.forEach(MgzWallpaperActivity::resetHolderState);
                }
            }
        } else {
            // Without consent the collected exposures are discarded, not sent.
            clearShowMap();
        }

        // The update overlay is dismissed and dropped so that showTipsOverlay can create a new one
        // on the next entry.
        if (mUpdateOverlay != null) {
            mUpdateOverlay.dismiss();
            mUpdateOverlay = null;
        }

        reportShowEndBeacons();
        // Guides are disabled while hidden; onNewIntent enables them again.
        getStatsHelper().setScrollEnabled(false);
        getStatsHelper().setClickEnabled(false);
        getStatsHelper().stopGuides();
        hidePrivacyFragment();
    }

    private UpdateDialog mUpdateOverlay;

    /**
     * At most one overlay at a time, and none while the open-service layer is visible.
     */
    private void showTipsOverlay() {
        if (mUpdateOverlay == null && !isOpenServiceLayerShowing()) {
            mUpdateOverlay = UpdateDialog.create(mScreenStateLayoutView);
            mUpdateOverlay.checkForUpdate();
        }
    }

    private boolean mResumed;

    /**
     * Focus gates both the deferred preview and the slide animation; mHasFocus is also read by the
     * scroll listener and applyCarouselForWallpaper.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mHasFocus = hasFocus;
        if (mPendingWindowTask != null && hasFocus) {
            mPendingWindowTask.accept(this);
            mPendingWindowTask = null;
        }
        if (hasFocus && mWpAdapter != null) {
            mWpAdapter.playPendingSlideAnim();
        }
        DebugLog.debug(TAG, "onWindowFocusChanged");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each finger lift or cancel restarts the idle timer, so the screen stays on while the
        // user interacts.
        if (mIdleTimer != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            mIdleTimer.resetTimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean mIsFromNewIntent;

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // Cancels the delayed preview stop queued in onStop before announcing the activity as
        // active again.
        if (mHandler.hasCallbacks(mPreviewOnStopRunner)) {
            mHandler.removeCallbacks(mPreviewOnStopRunner);
        }
        PreviewService.sendActiveBroadcast(this);
        // Lets the activity appear above the keyguard.
        setShowWhenLocked(true);

        if (mIdleTimer != null) {
            mIdleTimer.start();
        }

        // 从onNewIntent到onResume时需要刷新预览界面
        DebugLog.info(TAG, "onResume isFromNewIntent: " + mIsFromNewIntent);
        if (mIsFromNewIntent) {
            mIsFromNewIntent = false;
            // The id saved in onStop is rotated to the front of the fresh normal list so that the
            // carousel reopens on it. An empty list keeps the current adapter content.
            String savedWpId = LockScreenSettings.getDataBox().readString("mgz_saved_wallpaper_id", "");
            DebugLog.debug(TAG, "onResume savedWpId = " + savedWpId);
            if (mWpAdapter != null) {
                Pair<List<MgzWallpaper>, List<MgzWallpaper>> pair = CreativeStore.getInstance().getStats();
                List<MgzWallpaper> normal = pair.first;
                List<MgzWallpaper> direct = pair.second;
                mListManager.replaceLists(normal, (List) direct);
                DebugLog.debug(TAG, "onResume print direct = " + OnlineWp.printIdPv(direct));
                rotateListToId(normal, savedWpId);
                if (!normal.isEmpty()) {
                    List<MgzWallpaper> wps = mListManager.buildDisplayList(normal);
                    mPendingListRefresh = false;
                    mWpAdapter.setList(wps);
                }
            }
            // A single attached holder means the page is full screen, so focus mode is left and
            // the top bar shown again.
            boolean isWpFullScreen = mWpAdapter.getAttachedHolders().size() == 1;
            DebugLog.info(TAG, "onResume isWpFullScreen: " + mWpAdapter.getAttachedHolders().size());
            if (isWpFullScreen) {
                DebugLog.info(TAG, "onResume changeWpExitFocusMode");
                getFocusHelper().showIfHidden(mWpAdapter.getAttachedHolders().get(0), mTopBar, mTopShadowView);
            }
        }

        boolean hasOnlineWps = mWpAdapter.getList().stream().anyMatch(w -> isOnlineItem(w));
        if (hasOnlineWps) {
            showWelcomeOrBack();
        }

        // Once the tip has been shown, attached holders that are not bound get their widget
        // refreshed.
        if (mIsArticleTipsShown) {
            mWpAdapter.getAttachedHolders().forEach(this::detachUnreadyHolder);
        }
        DebugLog.info(TAG, "onResume");


        // The bar's state may have changed while away, so a recheck runs 200 ms later.
        if (isOpenLockBarShowing()) {
            mHandler.postDelayed(mCheckHideOpenLockBarRunnable, 200);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        DebugLog.info(TAG, "onPause");

        // The popup is closed and dropped so a stale anchor is not kept across pauses.
        if (mPopupMenu != null) {
            mPopupMenu.hide();
            mPopupMenu = null;
        }
    }

    /**
     * Counts one exposure of the shown wallpaper. Duplicates by id-plus-itemId return early unless
     * the wallpaper is of restricted type. With consent, online wallpapers post a
     * WallpaperActivityTask to the RecyclerView and are removed from the store by source and id.
     */
    private void onWallpaperShown() {
        MgzWallpaper wp = mShowingMgzWallpaper;
        if (wp == null) return;
        String itemId = wp.getId();
        String from = wp.getSource();
        String sourceReport = wp.getSourceReport();
        // An empty report source falls back to getSource(); the events and the show map both use
        // the result.
        sourceReport = TextUtils.isEmpty(sourceReport) ? from : sourceReport;
        String firebaseId = wp instanceof OnlineWp ? ((OnlineWp) wp).getFirebaseId() : "";
        String uniqueKey = itemId + mShowingMgzWallpaper.itemId;
        boolean isRestricted = mShowingMgzWallpaper instanceof OnlineWp && ((OnlineWp) mShowingMgzWallpaper).isRestrictedType();
        boolean isListCached = mShownItemKeys.contains(uniqueKey);
        if (!isRestricted && isListCached) return;

        if (isMagazineEnabled() && mShowingMgzWallpaper instanceof OnlineWp) {
            DebugLog.debug(TAG, "onViewAttachChanged postShowOrClickBeacons");
            String source = mShowingMgzWallpaper.getId();
            String groupId = ((OnlineWp) mShowingMgzWallpaper).getGroupId();
            List<BeaconBean> showStartBeacons = ((OnlineWp) mShowingMgzWallpaper).getShowStartBeacons();
            String position = "" + getPostPosition();
            mMRecycleView.post(new WallpaperActivityTask(this, source, showStartBeacons, position, groupId));
            CreativeStore.getInstance().removeWallpaper(from, itemId);
        }

        FirebaseUtil.logEvent("image_show_mag_fb", null);
        FirebaseUtil.logEvent("ex_fb", null);
        if (!TextUtils.isEmpty(sourceReport)) {
            FirebaseUtil.logEvent("ex_fb_" + sourceReport, null);
            FirebaseUtil.logEvent("image_show_mag_fb_" + sourceReport, null);
        }
        if (!TextUtils.isEmpty(sourceReport) && !TextUtils.isEmpty(firebaseId)) {
            FirebaseUtil.logEvent("ex_fb_" + sourceReport + "_" + firebaseId, null);
            FirebaseUtil.logEvent("image_show_mag_fb_" + sourceReport + "_" + firebaseId, null);
        }

        // The id is added even for a repeated restricted wallpaper, so it counts again toward the
        // flush threshold.
        List<String> list = mSourceShowMap.computeIfAbsent(sourceReport, MgzWallpaperActivity::newIdList);
        list.add(itemId);
        if (!isListCached) {
            mShownItemKeys.add(uniqueKey);
        }

        // report once 10 or more exposures have been collected
        int listSize = 0;
        for (Map.Entry<String, List<String>> entry : mSourceShowMap.entrySet()) {
            List<String> strings = entry.getValue();
            listSize += strings.size();
        }
        // Example: eight ids under one source and two under another make ten, so the map is sent,
        // or discarded without consent, and then cleared.
        if (listSize >= 10) {
            if (isMagazineEnabled()) {
                postAthenaShow();
                DebugLog.debug(TAG, "onViewAttachChanged postSourceShow");
            } else {
                clearShowMap();
            }
        }
    }

    /**
     * The key argument is ignored; each source gets its own empty list.
     */
    private static List<String> newIdList(String from) {
        return new ArrayList<>();
    }

    /**
     * Clearing the dedupe lists makes the next visit report again, and disarming mScreenOffPending
     * keeps the screen-off handler from acting after going home.
     */
    public void goBack(View view) {
        mShownItemKeys.clear();
        mReportedItemKeys.clear();
        mScreenOffPending = false;
        ActivityUtil.goHomeToLauncher(this);
    }

    public void goSetting(View view) {
        Intent intent = new Intent(this, MgzSettingsActivity.class);
        intent.putExtra(EXTRA_FROM, TAG);
        // The extra carries the value from before this launch; the field turns true only
        // afterwards.
        intent.putExtra(EXTRA_IS_START_SETTING, mIsStartSetting);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mIsStartSetting = true;
        startActivity(intent);
    }

    /**
     * Session id is "AD_" followed by the UUID without dashes; later show-end beacons reuse it.
     */
    private void startAdSession(String source, List<BeaconBean> showStartBeacons, String count, String groupId) {
        mAdSessionId = "AD_" + UUID.randomUUID().toString().replace("-", "");
        SourceTrackUtil.trackShowOrClick(mAdSessionId, source, showStartBeacons, count, true, groupId);
    }

    /**
     * Posted 1 s after each entry. With no mapped sources it reports "local"; otherwise it reports
     * once per source key.
     */
    private static void reportMagazineUsers() {
        FirebaseUtil.trackDataLine("magazine_user", null);
        Set<SourceKey> sourceKeys = OnlineSyncUtil.getMappingCenter().getMappingConfigMap().keySet();
        if (sourceKeys.isEmpty()) {
            FirebaseUtil.trackDataLine("magazine_user_local", null);
            AthenaUtil.trackDataLine(2490, "magazine_user", "source", "local");
        } else {
            sourceKeys.forEach(MgzWallpaperActivity::reportSourceUsage);
        }
    }

    private static void reportSourceUsage(SourceKey key) {
        FirebaseUtil.trackDataLine("magazine_user_" + key.getSource(), null);
        AthenaUtil.trackDataLine(2490, "magazine_user", "source", "" + key.getSource());
    }

    /**
     * Reporting needs both privacy consent and the app-opened flag; the show and beacon paths
     * check this before sending.
     */
    private boolean isMagazineEnabled() {
        return LockScreenSettings.isPrivacyAgreed() && LockScreenSettings.isAppOpened();
    }

    @Override
    protected void onDestroy() {
        // The delayed stop is cancelled and the inactive broadcast is sent at once instead.
        if (mHandler.hasCallbacks(mPreviewOnStopRunner)) {
            mHandler.removeCallbacks(mPreviewOnStopRunner);
        }
        PreviewService.sendInactiveBroadcast(this);
        if (mIdleTimer != null) mIdleTimer.stop();
        if (mPreferenceChangeListener != null) {
            DataBoxFactory.getDataBox(this).removeListener(mPreferenceChangeListener);
            mPreferenceChangeListener = null;
        }
        mCreativeListCallback = null;
        CleanManager.isCleanEnabled = true;
        // Views are released before the caches are trimmed; afterwards every callback that checks
        // for a null adapter returns early.
        releaseViews();
        ImageLoader.clearCache();
        PreloadManager.trimCache(this);
        mIsStartSetting = false;
        CreativeStore.getInstance().notifyChanged();
        if (mWpAdapter != null) {
            // The adapter's action listener is replaced by a no-op, so item actions arriving after
            // destruction do nothing.
            mWpAdapter.setActionListenerNoop();
        }
        if (mShownItemKeys != null) mShownItemKeys.clear();
        if (mReportedItemKeys != null) mReportedItemKeys.clear();
        if (mScreenStateLayoutView != null) {
            mScreenStateLayoutView.unregisterScreenState();
        }
        DebugLog.info(TAG, "onDestroy");
        super.onDestroy();
        // Runs after super.onDestroy so that memory is freed only once the framework teardown is
        // done.
        ActivityKiller.freeMemory();
    }

    /**
     * Refreshes the widget of each attached holder that is not bound; used when the ribbon status
     * changes.
     */
    private void detachAllIdleHolders() {
        if (mWpAdapter == null) {
            return;
        }
        mWpAdapter.getAttachedHolders().forEach(this::detachIdleHolder);
    }

    private void detachIdleHolder(CoverViewHolder holder) {
        if (!holder.isBound()) {
            mWpAdapter.refreshWidget(holder);
        }
    }

    private void detachUnreadyHolder(CoverViewHolder holder) {
        if (!holder.isBound()) {
            mWpAdapter.refreshWidget(holder);
        }
    }

    private static void resetHolderState(CoverViewHolder holder) {
        holder.setTipVisible(false);
    }

    /**
     * The first back press only closes the update overlay. Otherwise the activity goes to the
     * launcher instead of finishing, and the screen-off trigger is disarmed.
     */
    @Override
    public void onBackPressed() {
        if (mIdleTimer != null) {
            mIdleTimer.resetTimer();
        }
        if (mUpdateOverlay != null) {
            mUpdateOverlay.dismiss();
            mUpdateOverlay = null;
            return;
        }
        mScreenOffPending = false;
        ActivityUtil.goHomeToLauncher(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key repeated too quickly is swallowed.
        if (keyCode == KeyEvent.KEYCODE_BACK && ClickUtil.isFastClick()) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DebugLog.info(TAG, "onRestart");
    }

    /**
     * Resets the session state for a new entry. The lock bar hides without animation, the current
     * wallpaper is previewed again, the dedupe lists are cleared so onWallpaperShown counts the
     * current page again, and slide counting restarts from the current position. The list itself
     * is rebuilt in onResume through mIsFromNewIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.info(TAG, "onNewIntent");
        dismissOpenLockBar();
        mIsFromNewIntent = true;
        mRequestedForSlide = false;
        mCanRequestBean = false;
        applyCarouselForWallpaper(mShowingMgzWallpaper);
        if (mShownItemKeys != null) mShownItemKeys.clear();
        if (mReportedItemKeys != null) {
            mReportedItemKeys.clear();
        }
        checkLockSetting();
        mIsStartSetting = false;
        getStatsHelper().setScrollEnabled(true);
        getStatsHelper().setClickEnabled(true);
        postChannelTagIfNeeded();
        recordStartTime();
        mFirstShowPosition = mAttachedViewPosition;
        mSlideCount = 0;
        onWallpaperShown();
        mWpAdapter.requestSlideAnimOnNextLoad();

    }

    private void recordStartTime() {
        // Wall-clock time, because it is broadcast as an absolute start and added to the guide
        // interval.
        mStartTimeMillis = System.currentTimeMillis();
        sendStartTimeBroadcast(mStartTimeMillis);
        SourceTrackUtil.setSourceId(true, String.valueOf(mStartTimeMillis));
    }

    private void sendStartTimeBroadcast(long startTime) {
        Intent intent = new Intent();
        intent.setAction("com.transsion.mgz.start_time");
        // next_show_time is the start plus the stored interval, which defaults to 604800000 ms,
        // that is 7 * 24 * 3600 * 1000.
        long mInterval = LockScreenSettings.getDataBox().readLong("guide_interval", 604800000L);
        DebugLog.debug(TAG, "setStartTime() broadCast" + mInterval);
        intent.putExtra("next_show_time", startTime + mInterval);
        this.sendBroadcast(intent);
    }

    /**
     * Setting the RecyclerView adapter to null detaches the adapter from the view before both
     * references are dropped.
     */
    private void releaseViews() {
        mWpAdapter = null;
        mLayoutManager = null;
        mMRecycleView.setAdapter(null);
        mMRecycleView = null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLog.debug(TAG, "onAttachedToWindow");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.debug(TAG, "onConfigurationChanged:" + newConfig.uiMode);
        // Only the stored uiMode is updated; nothing is rebuilt here.
        if (mLastUiMode != newConfig.uiMode) {
            mLastUiMode = newConfig.uiMode;
        }

    }

    /**
     * Cancels any pending hide, shows the system bars at once, schedules the user report 1 s later
     * and requests the initial data.
     */
    @Override
    public void handleActionOnCreateOrOnNewIntent(boolean isNewIntent) {
        super.handleActionOnCreateOrOnNewIntent(isNewIntent);
        if (mHandler.hasCallbacks(mHideSystemBarRunner)) {
            mHandler.removeCallbacks(mHideSystemBarRunner);
        }
        mShowSystemBarRunner.run();
        WallpaperExecutors.handler.postDelayed(MgzWallpaperActivity::reportMagazineUsers, 1000L);
        requestInitialData();
    }

    @Override
    public void handlePendingActionOnResume() {
        super.handlePendingActionOnResume();
        // Arms the one-shot send-to-background on the next screen-off.
        mScreenOffPending = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The bars are hidden 600 ms after resume, or 1200 ms on low-RAM devices; any earlier
            // pending hide is replaced.
            long hideSystemBarDelay = DeviceUtils.isLowRamDevice(this) ? 1200 : 600;
            if (mHandler.hasCallbacks(mHideSystemBarRunner)) {
                mHandler.removeCallbacks(mHideSystemBarRunner);
            }
            mHandler.postDelayed(mHideSystemBarRunner, hideSystemBarDelay);
        }
        // Debug builds only: the lock-screen image plays its enter animation when the carousel is
        // enabled, not set, and the app is opened.
        if (DebugFlags.enabled) {
            boolean isSet = CarouselChecker.getInstance().isSet(this);
            boolean isCarouselEnabled = LockScreenSettings.getDataBox().readBoolean(EXTRA_MGZ_LOCKSCREEN_CAROUSEL_ENABLED, !isSet);
            boolean isMgzSceneOpened = LockScreenSettings.isAppOpened();
            DebugLog.debug(TAG, "handlePendingActionOnResume carouselEnabled:" + isCarouselEnabled
                    + " magazine:" + !isSet + " isMgzSceneOpened :" + isMgzSceneOpened);
            if (isCarouselEnabled && !isSet && isMgzSceneOpened) {
                mLockscreenImgView.startEnter();
            }
        }
    }

    /**
     * If the app is not opened, the service layer is shown: OPEN_SERVICE when the carousel is
     * already usable or changing is unsupported, OPEN_LOCK_AND_SERVICE otherwise. If it is opened,
     * the layer is hidden and the lock bar is offered only when the carousel is not yet usable,
     * changing is supported, and the magazine is supported for this user.
     */
    private void updateOpenServiceState() {
        if (!OobeUtil.isMagazineSupported()) {
            return;
        }
        boolean isSet = CarouselChecker.getInstance().isSet(this);
        boolean isCarouselEnabled = DataBoxFactory.getDataBox(this).readBoolean(EXTRA_MGZ_LOCKSCREEN_CAROUSEL_ENABLED, !isSet);
        boolean isSupportChangeWp = CarouselChecker.getInstance().isSupportChangeWp();
        DebugLog.debug(TAG, "isSet: " + isSet + "----isSupportChangeWp:" + isSupportChangeWp);
        boolean swipeLeftStatus = LockScreenSettings.isAppOpened();
        DebugLog.debug(TAG, "swipeLeftStatus: " + swipeLeftStatus);

        if (!swipeLeftStatus) {
            hideOpenLockBar();
            if ((!isSet && isCarouselEnabled) || !isSupportChangeWp) {
                showOpenServiceLayer(OpenServiceLayer.OpenMode.OPEN_SERVICE);
            } else {
                showOpenServiceLayer(OpenServiceLayer.OpenMode.OPEN_LOCK_AND_SERVICE);
            }
        } else {
            hideOpenServiceLayer();
            if ((!isSet && isCarouselEnabled) || !isSupportChangeWp
                    || !mIsMagazineSupported) {
                hideOpenLockBar();
            } else {
                showOpenLockBar();
            }
            refreshGuideAnimation();
        }
    }

    /**
     * Inflates the stub on first use; an inflation failure is logged and leaves the layer null, so
     * nothing is shown. The exposure report depends on the mode. Showing hides the settings icon
     * and clears the cover overlays.
     */
    private void showOpenServiceLayer(OpenServiceLayer.OpenMode mode) {
        if (mOpenServiceLayer == null && mOpenServiceLayerStub != null) {
            try {
                mOpenServiceLayerStub.inflate();
            } catch (Exception e) {
                DebugLog.error(TAG, "mOpenServiceLayerStub inflate ex:" + e);
            }
            mOpenServiceLayer = findViewById(R.id.open_service_layer);
        }
        if (mOpenServiceLayer != null) {
            if (mode == OpenServiceLayer.OpenMode.OPEN_SERVICE) {
                WallpaperExecutors.executor.execute(MgzWallpaperActivity::reportServiceExposure);
            }
            if (mode == OpenServiceLayer.OpenMode.OPEN_LOCK_AND_SERVICE) {
                WallpaperExecutors.executor.execute(MgzWallpaperActivity::reportLockServiceExposure);
            }
        }
        if (mOpenServiceLayer != null) {
            mSettingView.setVisibility(View.GONE);
            mOpenServiceLayer.show(mode, () -> onServiceLayerAction(mode));
            mWpAdapter.getAttachedHolders().forEach(MgzWallpaperActivity::resetOverlay);
        }
    }

    private static void resetOverlay(CoverViewHolder holder) {
        holder.overlayView.setAlpha(0f);
        holder.overlayView.setTranslationY(0f);
        holder.overlayView.setVisibility(View.GONE);
    }

    /**
     * Only a visible layer is hidden. The settings icon animates back in, and the cover overlays
     * are hidden as well.
     */
    private void hideOpenServiceLayer() {
        if (mOpenServiceLayer == null || mOpenServiceLayer.getVisibility() != View.VISIBLE) {
            return;
        }
        new ViewEntranceAnimator(mSettingView).start();
        mOpenServiceLayer.animateHide();
        mWpAdapter.getAttachedHolders().forEach(CoverViewHolder::hideOverlay);
    }

    /**
     * Both modes mark the app as opened. When the swipe-left feature exists and the global swipe
     * setting is not 1, a broadcast asks for it to be enabled. The lock mode also turns the
     * carousel on. In every case the layer then hides and the guide refreshes.
     */
    private void onServiceLayerAction(OpenServiceLayer.OpenMode mode) {
        if (mode == OpenServiceLayer.OpenMode.OPEN_SERVICE
                || mode == OpenServiceLayer.OpenMode.OPEN_LOCK_AND_SERVICE) {
            LockScreenSettings.getDataBox().putInt("mgz_is_open_app", 1);
            if (SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
                int def = SwipeLeftSwitchMgr.MAGAZINE_SCENE_SWIPE_ENABLE_DEF;
                int swipeLeft = Settings.Global.getInt(AppUtils.getAppContext().
                        getContentResolver(), "magazine_service_swipe_enable", def);
                if (swipeLeft != 1) {
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.transsion.magazineservice.magazine.swipe.enable");
                    broadIntent.putExtra("swipe_enable", true);
                    AppUtils.getAppContext().sendBroadcast(broadIntent);
                    CarouselSwitchTracker.trackSwitchAsync("open", "user_wallpaper_service_layer_swipe");
                }
            }
        }
        if (mode == OpenServiceLayer.OpenMode.OPEN_LOCK_AND_SERVICE) {
            DataBoxFactory.getDataBox(this).putBoolean(EXTRA_MGZ_LOCKSCREEN_CAROUSEL_ENABLED, true);
            SwitchUtil.setRibbonFirstContentShown(AppUtils.getAppContext(), true);
            DataBoxFactory.getDataBox(AppUtils.getAppContext()).putInt("lockscreen_ribbon_status", 1);
            CreativeStore.getInstance().loadCache();
            CarouselSwitchTracker.trackSwitchAsync("open", "user_wallpaper_service_layer");
        }

        if (mode == OpenServiceLayer.OpenMode.OPEN_SERVICE) {
            WallpaperExecutors.executor.execute(MgzWallpaperActivity::reportServiceOpened);
        }
        if (mode == OpenServiceLayer.OpenMode.OPEN_LOCK_AND_SERVICE) {
            WallpaperExecutors.executor.execute(MgzWallpaperActivity::reportLockAndServiceOpened);
        }
        hideOpenServiceLayer();
        refreshGuideAnimation();
        LockScreenSettings.getDataBox().putBoolean("mgz_activate_state", true);
    }

    private static void reportServiceOpened() {
        AthenaUtil.trackDataLine(2490, "backpage_cl", "icon", "2");
    }

    private static void reportLockAndServiceOpened() {
        AthenaUtil.trackDataLine(2490, "backpage_cl", "icon", "3");
    }

    /**
     * Guides run only for online wallpapers that are not of the default type.
     */
    private void refreshGuideAnimation() {
        DebugLog.debug(TAG, "(mShowingMgzWallpaper != null) : " + (mShowingMgzWallpaper != null));
        if (mShowingMgzWallpaper instanceof OnlineWp && !((OnlineWp) mShowingMgzWallpaper).isDefaultType()) {
            getStatsHelper().updateGuide(mMRecycleView);
        }
    }

    private static void reportServiceExposure() {
        AthenaUtil.trackDataLine(2490, "backpage_ex", "source", "2");
    }

    private static void reportLockServiceExposure() {
        AthenaUtil.trackDataLine(2490, "backpage_ex", "source", "3");
    }

    /**
     * A null widget is ignored. The events are logged at once, while the id is buffered until the
     * next flush.
     */
    private void onWidgetClicked(WidgetBean widget) {

        if (widget != null) {
            FirebaseUtil.logEvent("ex_fb_widget", null);
            FirebaseUtil.logEvent("image_show_mag_fb_widget", null);
            mWidgetClickIdsWrapper.addEntry(widget.getSourceName(), widget.getTraceId());
        }
    }

    /**
     * Flattens the buffered map into the same event shape postAthenaShow uses; an empty snapshot
     * sends nothing.
     */
    private void reportWidgetShow(Map ids) {
        DailyBuffer.Snapshot snapshot = DailyBuffer.flatten(ids);
        if (snapshot.entries.isEmpty()) {
            return;
        }
        AthenaUtil.track(2490, "image_show_mag", "ID", snapshot.entries.toString(), "CNT", "" + snapshot.entries.size(), "SOURCE", snapshot.keys.toString());
    }

    /**
     * Queued 120000 ms after onStop and cancelled by onResume and onDestroy; uses the application
     * context because the activity may be gone by then.
     */
    private final Runnable mPreviewOnStopRunner = this::stopPreviewService;

    private void stopPreviewService() {
        PreviewService.sendInactiveBroadcast(getApplicationContext());
    }

    /**
     * Non-online wallpapers are ignored. The click is reported, the source is registered in the
     * show map so that the next flush lists it, and the click guide is set to 3. The keyguard is
     * unlocked first when the TWA landing switch is on or a deep link resolves; otherwise the
     * explore activity opens directly.
     */
    public void goExplore(MgzWallpaper wallpaper) {
        if (!(wallpaper instanceof OnlineWp)) {
            return;
        }
        OnlineWp wp = (OnlineWp) wallpaper;
        DebugLog.debug(TAG, "goExplore = " + wp.getMagazine_url());
        String from = wallpaper.getSource();
        String sourceReport = wallpaper.getSourceReport();
        String firebaseId = wp.getFirebaseId();

        sourceReport = TextUtils.isEmpty(sourceReport) ? from : sourceReport;

        AthenaUtil.track(2490, "artical_click_mag", "ID", wallpaper.getId(), "SOURCE", sourceReport,
                "TYPE", "2", "tappable_title", SwitchUtil.getRibbonState(AppUtils.getAppContext()));
        FirebaseUtil.logEvent("artical_click_mag_fb", null);
        FirebaseUtil.logEvent("artical_click_iner_mag_fb", null);
        if (!TextUtils.isEmpty(sourceReport)) {
            FirebaseUtil.logEvent("artical_click_mag_fb_" + sourceReport, null);
            FirebaseUtil.logEvent("artical_click_iner_mag_fb_" + sourceReport, null);
        }
        if (!TextUtils.isEmpty(sourceReport) && !TextUtils.isEmpty(firebaseId)) {
            FirebaseUtil.logEvent("artical_click_mag_fb_" + sourceReport + "_" + firebaseId, null);
            FirebaseUtil.logEvent("artical_click_iner_mag_fb_" + sourceReport + "_" + firebaseId, null);
        }

        if (!mSourceShowMap.containsKey(sourceReport)) {
            mSourceShowMap.put(sourceReport, new ArrayList<>());
        }
        getStatsHelper().setClickTimes(3);

        boolean autoTwa = SwitchUtil.isTwaLandPageSwitchEnabled(this);
        List<String> deepLinks = wp.getDeepLinks();
        String deepLinkUrl = UrlUtil.firstResolvableUrl(this, deepLinks);
        // This condition reduces to: the switch is on, or a resolvable deep link exists.
        boolean toUnlock = autoTwa || ((!autoTwa) && !TextUtils.isEmpty(deepLinkUrl));
        DebugLog.debug(TAG, "goExplore twaEnabled:" + autoTwa + " toUnlock:" + toUnlock + " deeplink:" + deepLinkUrl);
        if (toUnlock) {
            UnlockUtil.unlockKeyguard(this, new UnlockUtil.UnlockCallback() {
                @Override
                public void onFailed() {
                    DebugLog.debug(TAG, "dismissKeyguard cancel");
                    AthenaUtil.track(2490, "unlock_status_statistics", "type", "2", "status", "fail");
                }

                @Override
                public void onSucceeded() {
                    DebugLog.debug(TAG, "dismissKeyguard suc");
                    // If launching from home fails, the explore activity opens with no deep link.
                    boolean launched = AppLauncher.launchFromHome(MgzWallpaperActivity.this, autoTwa, deepLinks, ((OnlineWp) wallpaper).getMagazine_url(), (OnlineWp) wallpaper, getPostPosition());
                    if (!launched) {
                        IntentUtil.startExploreActivity(MgzWallpaperActivity.this, getPostPosition(), (OnlineWp) wallpaper, null);
                    }
                    AthenaUtil.track(2490, "unlock_status_statistics", "type", "2", "status", "success");
                }
            });
        } else {
            IntentUtil.startExploreActivity(this, getPostPosition(), wp, deepLinkUrl);
        }
    }

    /**
     * Position reported to trackers is the 1-based slide count: no slides gives 1, four slides
     * give 5.
     */
    private int getPostPosition() {
        int position = mSlideCount;
        DebugLog.debug(TAG, "getPostPosition mAttachedViewPosition： " + mAttachedViewPosition + "----mFirstShowPosition:" + mFirstShowPosition + " slideCount:" + mSlideCount);
        return (position + 1);
    }
}
