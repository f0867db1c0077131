/*
 * Drives the lock screen wallpaper host and a ribbon strip placed beside the notification stack.
 * The constructor finds views and reads ribbon sizes. It hooks host attach and detach to inject a
 * system-wallpaper listener and build the ribbon event view. With carousel support, it registers a
 * screen receiver and a carousel settings observer. Settings reads and bitmap or drawable loads
 * run on taskExecutor, and their results are posted to mainHandler, where views and shared flags
 * such as carouselEnabled, ribbonSwitch and hasContent change. setWpToView moves a preloaded
 * wallpaper into the host and ribbon, but it returns early until a settings read has set
 * remoteProviderReady.
 */
package app.lockscreen;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.transsion.lockscreen.custom.LsHost;
import com.transsion.lockscreen.custom.RibbonContentView;
import com.transsion.lockscreen.custom.RibbonEventView;
import com.transsion.lockscreen.expression.userwp.CarouselEnabledOb;
import com.transsion.lockscreen.expression.userwp.SysUiInjector;
import com.transsion.lockscreen.expression.userwp.SysWpUtil;
import com.transsion.lockscreen.widget.LockscreenWidgetManager;
import com.transsion.lockscreen.widget.WidgetBean;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import config.DebugFlags;
import app.log.DebugLog;
import app.magazine.BroadcastUtil;
import app.magazine.HandlerExecutor;
import app.magazine.IntentUtil;
import app.magazine.OsVersionUtil;
import app.magazine.RtlUtils;
import app.util.ClickUtil;
import app.magazine.SettingsProviderUtil;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;
import app.magazine.UserUtil;
import app.resids.LsDimenIds;
import app.resids.LsResIds;
import app.palette.PaletteGenerator;
import app.palette.PaletteUtils;
import app.magazine.ConvertColorUtil;
import app.util2.SwitchUtil;

import lockscreen.wallpaper.WallpaperManager2;
import lockscreen.wallpaper.WallpaperPreloader;
import magazine.MagazineManager;
import reflect.RunnablePair;

import java.util.concurrent.CompletableFuture;

/**
 * 锁屏表情Rebbon视图控制
 */
public class ExpressionController {
  private static final String TAG = "ExpressionController";

  /**
   * This is the delay before a cached wallpaper is applied in setWpToView: 0 ms when color fade is
   * supported, otherwise 45 ms.
   */
  private static final long RIBBON_DELAY_MS = OsVersionUtil.colorFadeSupported ? 0L : 45L;

  final LsHost lsHost;
  // UI
  private ViewGroup ribbonContainer;
  private View controlView;
  private RibbonEventView ribbonEventView = null;
  /**
   * CarouselChangeTask and CarouselWpLoadTask use this to recolor and hide the ribbon. It stays
   * null when ribbon support is off.
   */
  RibbonContentView ribbonContentView = null;

  /**
   * View changes and most flag writes run through this main-thread handler, and release() empties
   * its queue.
   */
  final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * This worker executor takes settings reads and bitmap or drawable loads, which post their
   * results back to mainHandler.
   */
  final HandlerExecutor taskExecutor = new HandlerExecutor(WallpaperExecutors.workerThread);

  final MagazineManager magazineMgr;
  private final UserActionRecorder pendingEventStore = new UserActionRecorder();
  private final WidgetRecorder widgetStore = new WidgetRecorder();
  // 横屏
  private boolean rtl = false;
  private boolean gestureNav = false;
  /**
   * These hold the last seen RTL, gesture and orientation values. refreshRibbonParams posts a
   * relayout only when one of them differs.
   */
  private int orientation = 0;
  //尺寸
  private int ribbonHeight, ribbonPadding, ribbonBottomMargin, batteryLowTransY, fingerTipTransY, fingerBatteryTransY;
  /**
   * The last level from ACTION_BATTERY_CHANGED, compared against RibbonUtil.lowBatteryLevel when
   * choosing the ribbon offset.
   */
  private int batteryLevel;
  private boolean batteryTipsShow = false;
  // 收发广播
  private ScreenReceiver screenReceiver = null;
  /**
   * This id marks the current screen-on session. It is replaced with the current time on each
   * ACTION_SCREEN_ON and passed with tracked events.
   */
  private String sessionId = String.valueOf(System.currentTimeMillis()); //更新屏幕状态时间戳id
  /**
   * The value is 0 before any broadcast, 1 after screen on, 2 after screen off and 3 after user
   * present. isRibbonClickable treats 1 and 2 as the lock screen.
   */
  private int screenState = 0;
  private Runnable pendingAnimRunnable;
  /**
   * This counts content sets that carry an animated widget with a positive interval. With interval
   * n, playback is armed on counts 0, n, 2n and so on.
   */
  private int animSwitchCount = 0;
  /**
   * Set in setContentToView and consumed by the next ACTION_SCREEN_ON.
   */
  private boolean playAnimOnNextScreenOn = false;
  private AnimatedImageDrawable animDrawable;
  //OS
  private CarouselEnabledOb carouselObserver = null;
  private PowerManager powerManager;
  private UserManager userManager;
  final Context context;
  /**
   * Written on the main thread from worker reads, and read on both threads.
   */
  boolean carouselEnabled = false;
  /**
   * These switch values are refreshed on the worker thread by updateCarouselSwitch and
   * CarouselChangeTask.
   */
  boolean needShowFirstArticleTips, widgetEnabled, ribbonSwitch, twaLandPageSwitch, remoteProviderReady;
  private boolean userUnlocked;
  /**
   * firstLaunch is true once article tips were recorded as shown. requestShowRibbon is the outside
   * show request, and hasContent says the last setContent produced something. showRibbon needs
   * both of the last two.
   */
  private boolean firstLaunch, requestShowRibbon = true, hasContent = false;
  /**
   * Holds the pending delayed translation update from scheduleRibbonShow so that a newer request
   * can cancel it.
   */
  private Runnable pendingShowRunnable;
  // Reads the carousel and ribbon switches off the main thread, then applies them on the main thread
  private final Runnable updateCarouselSwitch = new Runnable() {
    @Override
    public void run() {
      DebugLog.debugForced(TAG, "mUpdateCarouselSwitch check carousel");
      boolean ready = false;
      boolean enabled = false;
      try {
        // The stored carousel flag falls back to on only while the third-party wallpaper setting
        // is off.
        boolean defaultEnabled = !SettingsProviderUtil.isThirdWallpaperEnabled(context);
        enabled = magazineMgr.getWallpaperStore().readBoolean("mgz_lockscreen_carousel_enabled", defaultEnabled);
        needShowFirstArticleTips = SwitchUtil.shouldShowRibbonFirstContent(context);
        ribbonSwitch = SwitchUtil.isRibbonEnabled(context);
        widgetEnabled = SwitchUtil.isRibbonShowWidget(context);
        twaLandPageSwitch = SwitchUtil.isRemoteTwaLandPageSwitchEnabled(context);
        RibbonUtil.setRibbonShown(!enabled && ribbonSwitch);
        DebugLog.debug(TAG, "mNeedShowFirstArticleTips:" + needShowFirstArticleTips + " mRibbonSwitch:" + ribbonSwitch
          + " carouselEnabled:" + enabled + " mTwaLandPageSwitch:" + twaLandPageSwitch);
        // ready becomes true only if every read above succeeds. An exception leaves ready false.
        ready = true;
      } catch (Exception e) {
      }
      // The results are captured into the pair and applied on the main thread, so the fields below
      // change only there.
      mainHandler.post(new RunnablePair(enabled, ready) {
        @Override
        public void run() {
          Pair<Boolean, Boolean> carouselState = toPair();
          carouselEnabled = carouselState.first;
          remoteProviderReady = carouselState.second;
          // If a later read throws after enabled was set, ready stays false and the else branch
          // still stores false.
          if (remoteProviderReady) {
            SettingsProviderUtil.setCarouselMagazineWpEnable(context, carouselEnabled);
          } else {
            SettingsProviderUtil.setCarouselMagazineWpEnable(context, false);
          }
          DebugLog.debugForced(TAG, "mUpdateCarouselSwitch check carousel ok mCarouselEnabled:" + carouselEnabled
            + " mRemoteProviderReady:" + remoteProviderReady);
        }
      });
    }
  };

  /**
   * viewRoot must contain the host view and, with ribbon support, the ribbon content view. The
   * host's context becomes the controller's context.
   */
  public ExpressionController(MagazineManager magazineMgr, View viewRoot) {
    this.magazineMgr = magazineMgr;
    lsHost = viewRoot.findViewById(LsResIds.lsHost);
    lsHost.setMagazineMgr(magazineMgr);
    context = lsHost.getContext();
    // This is loaded from settings. While it is false, the first ribbon click re-sets the content
    // and records the tips as shown.
    firstLaunch = SettingsProviderUtil.hasShownArticleTips(context);
    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    if (DebugFlags.ribbonSupported) {
      // create ribbon view
      ribbonContentView = viewRoot.findViewById(LsResIds.ribbonContent);
      ribbonHeight = (int) context.getResources().getDimension(OsVersionUtil.isAboveAndroid14 ? LsDimenIds.ribbonHeightAboveAndroid14 : LsDimenIds.ribbonHeight);
      ribbonPadding = (int) context.getResources().getDimension(LsDimenIds.ribbonPadding);
      ribbonBottomMargin = (int) context.getResources().getDimension(LsDimenIds.ribbonBottomMargin);
      batteryLowTransY = (int) context.getResources().getDimension(LsDimenIds.batteryLowTransY);
      fingerTipTransY = (int) context.getResources().getDimension(LsDimenIds.fingerTipTransY);
      fingerBatteryTransY = (int) context.getResources().getDimension(LsDimenIds.fingerBatteryTransY);
      initRibbonColor();
      // Written on every construction with ribbon support, which resets any earlier value to 0.
      Settings.Global.putInt(context.getContentResolver(), "mgz_user_disable", 0);
    }
    lsHost.setAttachOrDetachListener(new LsHost.AttachOrDetachListener() {
      // The check moves onto the wallpaper worker handler, using the host's context captured at
      // post time.
      private void postSysWpChanged(MagazineManager magazineMgr, String action) {
        Context finalContext = lsHost.getContext();
        WallpaperExecutors.workerHandler.post(() -> checkSysWpChanged(magazineMgr, finalContext, action));
      }

      private void checkSysWpChanged(MagazineManager magazineMgr, Context finalContext, String action) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        boolean isUserUnlocked = userManager.isUserUnlocked();
        boolean isRepairMode = UserUtil.isRepairMode(context);
        boolean supportUserWp = OsVersionUtil.isAndroid14OrLater || magazineMgr.getWallpaperStore().getBoolean("support_user_wp", false);
        boolean isMagazineEnabled = OsVersionUtil.isAboveAndroid14 ? false : !SettingsProviderUtil.isThirdWallpaperEnabled(finalContext);
        DebugLog.debugForced(TAG, "onChange isMagazineEnabled:" + isMagazineEnabled + " supportUserWp:" + supportUserWp + " isUserUnlocked:" + isUserUnlocked + " sdk_ver:" + Build.VERSION.SDK_INT);
        // This acts only when the user is unlocked or in repair mode, user wallpapers are
        // supported and the magazine counts as off. When isAboveAndroid14 holds, the magazine flag
        // is forced false, so only the first two conditions matter.
        if ((isUserUnlocked || isRepairMode) && supportUserWp && !isMagazineEnabled) {
          // Only user mode 0 touches the carousel flag. For other modes only the availability
          // check below runs.
          if (UserUtil.getUserMode() == 0) {
            if (OsVersionUtil.isAboveAndroid14) {
              final boolean isEnable = magazineMgr.getWallpaperStore().getBoolean("mgz_lockscreen_carousel_enabled", false);
              DebugLog.debugForced(TAG, "onChange isEnable:" + isEnable);
              // If the carousel is already off, a fresh timestamp goes to the assist key, which
              // changes its value on every write. CarouselChangeTask handles that key the same way
              // as the carousel key.
              if (!isEnable) {
                magazineMgr.getWallpaperStore().putLong("lockscreen_carousel_enabled_assist_listen", SystemClock.elapsedRealtime());
              } else {
                // Turning the carousel off records a close event whose reason includes the action.
                // The _v_ suffix tells this branch apart from the older one.
                magazineMgr.getWallpaperStore().putBoolean("mgz_lockscreen_carousel_enabled", false);
                pendingEventStore.onCarouselSwitch(magazineMgr.getPageHelper(), "close",
                  "wallpaper_system_changed_v_" + action);
              }
            } else {
              magazineMgr.getWallpaperStore().putBoolean("mgz_lockscreen_carousel_enabled", false);
              pendingEventStore.onCarouselSwitch(magazineMgr.getPageHelper(), "close",
                "wallpaper_system_changed_" + action);
            }
          }
          // enableThirdWallpaper is sent only when the system wallpaper is usable.
          boolean isSysWpAvailable = SysWpUtil.isSysWpAvailable(finalContext, WallpaperManager.getInstance(finalContext));
          DebugLog.debugForced(TAG, "isSysWpAvailable:" + isSysWpAvailable);
          if (isSysWpAvailable) {
            BroadcastUtil.enableThirdWallpaper(finalContext);
          }
        }
      }

      @Override
      public void onAttached() {
        DebugLog.debugForced(TAG, "onAttachedView");
        // observe user system wp.
        new SysUiInjector().injectTo(SysUiInjector.findSysUiHolder(lsHost), (action) -> {
              postSysWpChanged(magazineMgr, action);
            },
          pendingEventStore, magazineMgr);
        if (DebugFlags.ribbonSupported) {
          // The event view is created on each attach, and onDetached removes it from its parent.
          initRibbonEventView(lsHost);
          if (ribbonEventView != null) {
            if (controlView == null) {
              controlView = ribbonEventView.findViewById(LsResIds.ribbonControl);
            }
            if (controlView != null) {
              controlView.setOnClickListener(v -> onWidgetViewClick(v));
            }
            ribbonEventView.setOnClickListener(v -> onRibbonViewClick(v));
            ribbonEventView.setOnDownCancelListener(new RibbonEventView.OnDownCancelListener() {
              @Override
              public void onDown() {
                // Press and cancel animations run only when the ribbon has a magazine URL.
                if (!TextUtils.isEmpty(ribbonContentView.getMagazineUrl())) {
                  ribbonContentView.runDownAnimator();
                }
              }

              @Override
              public void onCancel() {
                if (!TextUtils.isEmpty(ribbonContentView.getMagazineUrl())) {
                  ribbonContentView.runCancelAnimator();
                }
              }
            });
          }
        }
      }

      private void onWidgetViewClick(View v) {
        // A click passes only if isRibbonClickable allows it and it is not a fast repeat. The
        // widget also needs a non-empty link.
        if (isRibbonClickable()) {
          if (!ClickUtil.isFastClick()) {
            WidgetBean widget = ribbonContentView.getWidget();
            DebugLog.debugForced(TAG, "widget_click:" + widget);
            if (widget != null && !TextUtils.isEmpty(widget.getLink())) {
              onWidgetClicked(widget);
            }
          }
        }
      }

      private void onRibbonViewClick(View view) {
        if (isRibbonClickable()) {
          if (!ClickUtil.isFastClick()) {
            onRibbonClicked(ribbonContentView.getWidget(), ribbonContentView.getContentData(),
              ribbonContentView.getMagazineUrl());
          }
        }
      }

      @Override
      public void onDetached() {
        DebugLog.debugForced(TAG, "onDetachedView");
        // Passing false clears hasContent and reports a ribbon height of 0 before the event view
        // is removed.
        hideRibbon(false);
        detachRibbonEventView();
      }
    });
    // userManager has not been set yet during construction, so it is fetched here.
    if (userManager == null) {
      userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }
    // Without carousel support, the magazine service is closed on the worker and no receiver or
    // observer is created.
    if (!DebugFlags.carouselSupported) {
      taskExecutor.execute(() -> resetCarouselState());
    } else {
      DebugLog.debugForced(TAG, "registerReceiver");
      screenReceiver = new ScreenReceiver();
      RibbonUtil.registerScreenReceiver(context, screenReceiver);
      // Each changed settings key is forwarded to onCarouselChanged.
      carouselObserver = new CarouselEnabledOb(magazineMgr, (changeKey) -> {
        onCarouselChanged(magazineMgr, changeKey);
      });
    }
  }

  private void applyWidgetDrawable(Drawable drawable) {
    if (ribbonContentView != null) {
      ribbonContentView.setWidgetDrawable(drawable);
    }
  }

  private void onDelayedCacheLoad(WallpaperManager2 imageLoader, WallpaperPreloader.PreloadedWallpaper wallpaper) {
    setCacheToView(imageLoader, wallpaper);
  }

  /**
   * Both views use ribbonHeight. The event view gets the navigation-dependent bottom padding, and
   * the content view gets a fixed dimension.
   */
  private void updateRibbonLayout() {
    RibbonUtil.updateLayoutParams(ribbonEventView, ribbonHeight, getRibbonBottomPadding());
    RibbonUtil.updateLayoutParams(ribbonContentView, ribbonHeight, (int) context.getResources().getDimension(LsDimenIds.ribbonContentPaddingBottom));
  }

  /**
   * Handles a ribbon tap. On the first tap it re-sets the content without tips and stores that the
   * tips were shown. A pending first-article flag is written into extras once. Then, outside super
   * power saving mode, it opens the explore page, tracks the click, stops any animation and
   * reloads the widget drawable.
   */
  private void onRibbonClicked(WidgetBean widget, Bundle extras, String magazineUrl) {
    Log.d("ExpressionController", "#mgz#  onRibbonClicked, mNeedShowFirstArticleTips = " + needShowFirstArticleTips + ", widget=" + widget);
    if (!firstLaunch) {
      Pair<Boolean, Boolean> pair = ribbonContentView.setContent(widget, extras, false);
      updateControlState(pair.second);
      firstLaunch = true;
      SettingsProviderUtil.setShownArticleTips(context);//一次性更新
    }
    // A null bundle ends here, after the first-launch handling above has already run.
    if (extras == null) {
      Log.d("ExpressionController", "#mgz#  onRibbonClicked data is null");
      return;
    }
    if (needShowFirstArticleTips) {
      extras.putBoolean("needShowFirstArticleTips", true);
      SwitchUtil.setRibbonFirstContentShown(context, true);
      needShowFirstArticleTips = false;//一次性更新
      Pair<Boolean, Boolean> pair = ribbonContentView.setContent(widget, extras, false);
      updateControlState(pair.second);
    } else {
      extras.putBoolean("needShowFirstArticleTips", false);
    }
    // With no URL, nothing is opened or tracked, even though the tip flags above were already
    // consumed.
    if (TextUtils.isEmpty(magazineUrl)) {
      DebugLog.debug(TAG, "onRibbonClicked magazineUrl is empty");
      return;
    }
    // In super power saving mode, a tap causes no navigation, tracking or drawable reload.
    boolean isInPowerSaveMode = RibbonUtil.isSuperPowerSavingMode(context);
    DebugLog.debug(TAG, "mIsInPowerSaveMode = " + isInPowerSaveMode);
    if (!isInPowerSaveMode) {
      RibbonUtil.goToExplore(context, extras, twaLandPageSwitch);
      pendingEventStore.trackRibbonClicked(magazineMgr.getPageHelper(), sessionId, extras);
      stopRibbonAnim();
      // The drawable is read on the worker and applied on the main thread.
      taskExecutor.execute(() -> loadWidgetDrawable());
    }
  }

  private void onWidgetClicked(WidgetBean widget) {
    DebugLog.debug(TAG, "onWidgetClicked widget=" + widget);
    boolean isInPowerSaveMode = RibbonUtil.isSuperPowerSavingMode(context);
    DebugLog.debug(TAG, "mIsInPowerSaveMode = " + isInPowerSaveMode);
    if (!isInPowerSaveMode) {
      widgetStore.onWidgetClick(magazineMgr.getPageHelper(), widget);
      IntentUtil.startWidgetActivityFromSysUi(context, widget, UserUtil.getUserMode());
      stopRibbonAnim();
      // The click is tracked before the widget activity starts, and the drawable is refreshed
      // afterwards in the same worker-then-main pattern.
      taskExecutor.execute(() -> loadAndApplyWidgetDrawable());
    }
  }

  /**
   * Any pending update is cancelled so only the latest one runs. A show waits 500 ms and a hide
   * runs at once. For example, two show calls 100 ms apart leave one update, which runs 500 ms
   * after the second.
   */
  private void scheduleRibbonShow(int transY, boolean show) {
    if (pendingShowRunnable != null) mainHandler.removeCallbacks(pendingShowRunnable);
    Runnable runnable = () -> applyRibbonShowState(show, transY);
    pendingShowRunnable = runnable;
    mainHandler.postDelayed(runnable, show ? 500L : 0L);
  }

  /**
   * Applies a preloaded wallpaper. It fills in a missing bgRgb for magazine entries, decides
   * whether only the ribbon shows, records or clears the shown path, and reports show and switch
   * events. For type 1 it also emits page-view and preload data. Finally it sets the wallpaper and
   * ribbon content. A null or invalid wallpaper is ignored.
   */
  private void setCacheToView(WallpaperManager2 imageLoader, WallpaperPreloader.PreloadedWallpaper wallpaper) {
    if (wallpaper != null && wallpaper.isValid()) {
      // Type 1 entries without palette version 1 get bgRgb looked up by magazine id. The version
      // is raised only when a color is found, so a miss is tried again next time.
      if (wallpaper.extras.getInt("paletteVersion") != 1) {
        int type = wallpaper.extras.getInt("type");
        if (type == 1) {
          String magazineId = wallpaper.extras.getString("magazine_id");
          String bgRgb = imageLoader.findBgById(magazineId);
          if (!TextUtils.isEmpty(bgRgb)) {
            wallpaper.extras.putString("bgRgb", bgRgb);
            wallpaper.extras.putInt("paletteVersion", 1);
          }
        }
      }
      Bundle extras = wallpaper.extras;
      int type = extras.getInt("type");
      String magazineId = extras.getString("magazine_id");
      String wid = extras.getString("wid");
      // The magazine id wins, and wid is the fallback used only in the log.
      String id = !TextUtils.isEmpty(magazineId) ? magazineId : wid;
      String originWallpaperPath = extras.getString("originWallpaperPath");
      final String magazineUrl = extras.getString("magazine_url");
      String source = extras.getString("source");
      extras.getString("sourceReport");
      extras.getString(OnlineWp.key_firebaseId);
      String magazineBackupUrl = extras.getString("magazine_url_original");
      DebugLog.debugForced(TAG, "setCacheToView id:" + id + " path:" + wallpaper.wallpaperPath + " originPath:" + originWallpaperPath);
      // Ribbon-only mode means the carousel is off but the ribbon switch is on. In that mode the
      // host wallpaper is left untouched below.
      boolean onlyShowRibbon = false;
      if (!carouselEnabled && ribbonSwitch) {
        onlyShowRibbon = true;
      }
      if (carouselEnabled) {
        // Path writes run on the worker. A fromApp wallpaper records its original path instead.
        taskExecutor.execute(() -> recordShownWpPath(wallpaper, originWallpaperPath));
      } else if (onlyShowRibbon) {
        taskExecutor.execute(() -> clearShownWpPath());
      }
      if (onlyShowRibbon) {
        extras.putBoolean("only_enable_ribbon_switch", true);
      }
      try {
        // The previous show is ended for the current session before new events are queued.
        pendingEventStore.onShowEnd(magazineMgr.getPageHelper(), sessionId);
        // Only wallpapers not from the app set a pending show source. The next ACTION_SCREEN_ON
        // turns it into a show start.
        if (!wallpaper.fromApp) {
          Log.d(TAG, "setPendingEvent");
          pendingEventStore.setPendingSource(extras, sessionId);
        }
        if (!wallpaper.fromApp) {
          pendingEventStore.onWpSwitched(magazineMgr.getPageHelper());
          // Type 1 emits a page view when both id and source are non-empty, and an HTML preload
          // when a URL is present.
          if (type == 1) {
            if (!TextUtils.isEmpty(magazineId) && !TextUtils.isEmpty(source)) {
              Bundle bundle = new Bundle();
              bundle.putString("meta_key_wp_id", magazineId);
              bundle.putString("meta_key_wp_source", source);
              DebugLog.debug(TAG, "DATA# notify wp pv source:" + source + " id:" + magazineId);
              magazineMgr.getSysUiBridge().emit("id_wp_pv", bundle);
            }
            if (!TextUtils.isEmpty(magazineUrl)) {
              Bundle bundle = new Bundle();
              bundle.putString("meta_key_html_link", magazineUrl);
              bundle.putString("meta_key_html_source", source);
              bundle.putString("meta_key_html_original_url", magazineBackupUrl);
              magazineMgr.getSysUiBridge().emit("id_preload_html",
                bundle);
            }
          }
        }
        DebugLog.debugForced(TAG, "setWpToView isOnlyShowRibbon:" + onlyShowRibbon);
        if (onlyShowRibbon) {
          setContentToView(wallpaper);
        } else {
          lsHost.setWp(wallpaper);
          setContentToView(wallpaper);
        }
        // After either path, newer OS versions are told the lock wallpaper type is magazine_wp.
        if (OsVersionUtil.isAboveAndroid14) {
          Bundle bundle = new Bundle();
          bundle.putString("to_lock_wp_type", "magazine_wp");
          magazineMgr.notifyWpSwitchedOs145(bundle);
        }
      } catch (Throwable e) {
        Log.d(TAG, "setCacheToView", e);
      }
    }
  }

  /**
   * Pushes the wallpaper extras and the current widget into the ribbon. It shows or hides the
   * ribbon depending on whether content resulted and arms the widget animation. It also clears the
   * background of the host's parent once.
   */
  private void setContentToView(WallpaperPreloader.PreloadedWallpaper wallpaper) {
    if (ribbonContentView != null && ribbonEventView != null) {
      // 记录待上报的展示
      LockscreenWidgetManager widgetManager = magazineMgr.getWidget();
      WidgetBean widget = widgetManager != null ? widgetManager.getCurrentWidget() : null;
      DebugLog.debug(TAG, "setContentToView widget=" + widget);
      // The widget is dropped when the widget switch is off.
      if (widget != null && !widgetEnabled) {
        DebugLog.debug(TAG, "setContentToView set widget to null");
        widget = null;
      }
      // Tips are requested while firstLaunch is unset or a first-article tip is pending. The pair
      // holds hasContent first and hasWidget second.
      Pair<Boolean, Boolean> pair = ribbonContentView.setContent(widget, wallpaper.extras, !firstLaunch || needShowFirstArticleTips);
      boolean hasContent = pair.first;
      boolean hasWidget = pair.second;
      updateControlState(hasWidget);
      this.hasContent = hasContent;
      DebugLog.debug(TAG, "setContentToView hasContent = " + hasContent + " hasWidget = " + hasWidget);
      if (hasContent) {
        showRibbon(false);
      } else {
        hideRibbon(false);
      }
      // The widget is queued for a show report on the next screen on.
      if (hasWidget && widget != null) {
        widgetStore.setPendingWidget(widget);
      }
      // 动画ribbon
      if (widget != null) {
        boolean isAnimated = widget.isAnimated();
        stopRibbonAnim();
        int interval = widgetManager.getNextShowInterval();
        // Because of short-circuiting, the counter only advances for animated widgets with a
        // positive interval, and interval > 0 keeps the modulo from dividing by zero. For example,
        // with interval 3 playback is armed on counts 0, 3 and 6, since the check uses the value
        // before the increment.
        if (isAnimated && interval > 0 && (animSwitchCount++ % interval == 0)) {
          playAnimOnNextScreenOn = true;
        } else {
          playAnimOnNextScreenOn = false;
        }
        DebugLog.debug(TAG, "setContentToView mRibbonAnimSwitchCount = " + animSwitchCount + " mPlayAnimOnNextScreenOn = " + playAnimOnNextScreenOn);
        // load drawable for animation play on screen on.
        taskExecutor.execute(() -> loadWidgetAnimDrawable(widgetManager));
      }
    }
    View host = lsHost;
    // This runs once, because after ribbonContainer is set the block is skipped.
    if (ribbonContainer == null && host != null) {
      ViewParent parent = host.getParent();
      if (parent instanceof ViewGroup) {
        ribbonContainer = (ViewGroup) parent;
        ribbonContainer.setBackground(null);
        DebugLog.debug(TAG, "on screen off - host.setBackground(null) end." + ribbonContainer.getBackground());
      }
    }
  }

  /**
   * Showing needs both an outside request and content. Passing true skips reporting the ribbon
   * height. The ribbon-allowed flag in RibbonUtil is set false whether or not anything was shown.
   */
  private void showRibbon(boolean isOnlyShowRibbon) {
    if (requestShowRibbon && hasContent) {
      if (ribbonContentView != null && ribbonEventView != null) {
        RtlUtils.setVisibility(ribbonContentView, View.VISIBLE);
        RtlUtils.setVisibility(ribbonEventView, View.VISIBLE);
        ribbonContentView.showWithAnim();
        if (!isOnlyShowRibbon) {
          int screen = lsHost.getHeight();
          int ribbonTop = (int) ribbonContentView.getY();
          DebugLog.debugForced(TAG, "showRibbon screen:" + screen + " ribbonTop:" + ribbonTop);
          // The reported value is the distance from the ribbon top to the host's bottom. For
          // example, a host height of 2400 and a ribbon y of 2200 give 200.
          magazineMgr.notifyRibbonYChanged(screen - ribbonTop);
        }
      }
    }
    RibbonUtil.setRibbonAllowed(false);
  }

  /**
   * Cancels a pending delayed start and stops a running animation. Nothing happens when neither is
   * set.
   */
  private void stopRibbonAnim() {
    if (pendingAnimRunnable != null) {
      mainHandler.removeCallbacks(pendingAnimRunnable);
      pendingAnimRunnable = null;
    }
    if (animDrawable != null) {
      animDrawable.stop();
      animDrawable = null;
    }
  }

  private void updateControlState(boolean hasWidget) {
    // Callers reach this only where ribbonEventView has already been created.
    ribbonEventView.setEventVisible(hasWidget);
  }

  private void postLayoutUpdate() {
    mainHandler.post(() -> updateRibbonLayout());
  }

  private void refreshRibbonParams() {
    if (context == null) {
      return;
    }
    boolean newRtl = RtlUtils.isRtl();
    boolean newGesture = RtlUtils.isGestureNavigation(context);
    int newOrientation = RibbonUtil.getOrientation(context.getResources().getConfiguration());

    Log.d(TAG, "#mgz#  rtl:" + newRtl + " isGesture:" + newGesture + " orientation:" + newOrientation);
    if (rtl != newRtl || gestureNav != newGesture || orientation != newOrientation) {
      Log.d(TAG, "#mgz#  params changed");
      rtl = newRtl;
      gestureNav = newGesture;
      orientation = newOrientation;
      postLayoutUpdate();
    }
  }

  /**
   * Finds the notification stack under the host's root view and adds the ribbon event view to the
   * stack's parent. If either view is missing, it returns with ribbonEventView unchanged.
   */
  private void initRibbonEventView(LsHost lsHost) {
    gestureNav = RtlUtils.isGestureNavigation(context);
    View viewRoot = RibbonUtil.getRootView(lsHost);
    View stackView = RibbonUtil.findNotificationStack(viewRoot);
    if (stackView == null) {
      Log.d(TAG, "#mgz#  initRibbonEventView not found stack");
      return;
    }
    ViewGroup stackContainer = (ViewGroup) stackView.getParent();
    if (stackContainer == null) {
      Log.d(TAG, "#mgz#  initRibbonEventView not found stackContainer");
      return;
    }
    ribbonEventView = RibbonUtil.createRibbonEventView(context, stackContainer);
    RibbonUtil.addRibbonToContainer(stackContainer, ribbonEventView);
    rtl = RtlUtils.isRtl();
    orientation = RibbonUtil.getOrientation(context.getResources().getConfiguration());
    // Layout is posted first. Then controls are found and the initial translation is scheduled,
    // which waits 500 ms.
    postLayoutUpdate();
    ribbonEventView.findControlViews(stackContainer);
    scheduleRibbonShow(computeRibbonTargetTransY(), true);
  }

  /**
   * Chooses the ribbon's vertical offset. It is the battery-low offset on matching OS versions
   * when the battery is low or a tip shows, and a fingerprint-based offset when the fingerprint
   * unlock UI is shown. Otherwise it is 0.
   */
  private int computeRibbonTargetTransY() {
    int batteryLow;
    // The battery counts as low when the level is at or below RibbonUtil.lowBatteryLevel or a
    // battery tip is showing.
    if (batteryLevel > RibbonUtil.lowBatteryLevel && !batteryTipsShow) {
      batteryLow = 0;
    } else {
      batteryLow = 1;
    }
    if (OsVersionUtil.isAndroid10 && OsVersionUtil.isSupportedXosVersion) {
      DebugLog.debug(TAG, "BAT_WARNING_LEVEL:" + RibbonUtil.lowBatteryLevel + "---mCurrentBatteryLevel: " + batteryLevel + "----mBatteryTipsShow: " + batteryTipsShow);
      if (batteryLow != 0) {
        return batteryLowTransY;
      }
    }
    if (RibbonUtil.isFingerprintUnlockShown(context)) {
      int sensorUiBottom;
      try {
        // An integer resource is looked up by name in another package. A missing resource throws
        // and is treated as 0.
        sensorUiBottom = context.getResources().getInteger(context.getResources().getIdentifier("config_fingerprint_sensorui_marginbottom", "integer", "com.transsion.thub.res"));
      } catch (Exception e) {
        DebugLog.error(TAG, "computeRibbonTargetTransY: " + e.getMessage());
        sensorUiBottom = 0;
      }
      DebugLog.debug(TAG, "sensorUiBottom: " + sensorUiBottom);
      if (OsVersionUtil.isAboveAndroid14) {
        // For example, ribbon height 120, sensor margin 40, bottom margin 16 and padding 8 give
        // 56.
        int transY = ribbonHeight - sensorUiBottom - ribbonBottomMargin - ribbonPadding;
        DebugLog.debug(TAG, "location ty:" + transY);
        return transY;
      }
      // With no sensor margin and isXos120 false, the fixed finger offsets apply. Otherwise it
      // falls through to 0.
      if (sensorUiBottom <= 0 && !OsVersionUtil.isXos120) {
        DebugLog.debug(TAG, "IS_SUPPORT_SCREEN_FINGER:" + RibbonUtil.fingerprintSupported);
        if (batteryLow != 0) {
          DebugLog.debug(TAG, "fingerTipShow && batteryLow");
          return fingerBatteryTransY;
        }
        DebugLog.debug(TAG, "fingerTipShow");
        return fingerTipTransY;
      }
      DebugLog.debug(TAG, "low location");
    }
    return 0;
  }

  private void detachRibbonEventView() {
    Log.d(TAG, "#mgz#  detachRibbonEventView");
    if (ribbonEventView != null) {
      ViewParent parent = ribbonEventView.getParent();
      if (parent != null) {
        ((ViewGroup) parent).removeView(ribbonEventView);
        Log.d(TAG, "#mgz#  detachRibbonEventView remove ok");
      }
    }
  }

  private int getRibbonBottomPadding() {
    final int padding;
    // Bottom padding applies only on the listed OS versions and depends on gesture or button
    // navigation.
    if (OsVersionUtil.isSupportedXosVersion || OsVersionUtil.isXos70 || OsVersionUtil.isXos75) {
      if (RtlUtils.isGestureNavigation(context)) {
        padding = (int) context.getResources().getDimension(LsDimenIds.gesturePaddingBottom);
      } else {
        padding = (int) context.getResources().getDimension(LsDimenIds.navBarPaddingBottom);
      }
    } else {
      padding = 0;
    }
    Log.d(TAG, "#mgz#  MagazineLayerController padding bottom:" + padding);
    return padding;
  }

  /**
   * Hides the ribbon content with an animation and takes the event view out of layout. Passing
   * false is a full hide that clears hasContent and reports height 0. Passing true only answers an
   * outside hide request and keeps hasContent, so a later show request can restore the ribbon. The
   * same value goes to RibbonUtil.setRibbonAllowed.
   */
  final void hideRibbon(boolean onlyEnableRibbonSwitch) {
    if (!onlyEnableRibbonSwitch) {
      hasContent = false;
    }
    if (ribbonContentView != null && ribbonEventView != null) {
      RtlUtils.setVisibility(ribbonContentView, View.VISIBLE);
      RtlUtils.setVisibility(ribbonEventView, View.GONE);
      ribbonContentView.hideWithAnim();
      if (!onlyEnableRibbonSwitch) {
        magazineMgr.notifyRibbonYChanged(0);
      }
    }
    RibbonUtil.setRibbonAllowed(onlyEnableRibbonSwitch);
  }

  /**
   * When the ribbon is active, loads the system wallpaper on the worker, and onRibbonColorReady
   * stores a palette color in RibbonUtil. No view is recolored here.
   */
  final void initRibbonColor() {
    boolean isOnlyEnableRibbon = SwitchUtil.isRibbonActive(context);
    DebugLog.debug(TAG, "initRibbonColor isOnlyEnableRibbon:" + isOnlyEnableRibbon);
    if (isOnlyEnableRibbon) {
      CompletableFuture.supplyAsync(() -> getSysWallpaperBitmap(), taskExecutor).whenComplete((wpBitmap, throwable) -> {
        onRibbonColorReady(wpBitmap, throwable);
      });
    }
  }

  private Bitmap getSysWallpaperBitmap() {
    return SysWpUtil.getSysWp(context, magazineMgr.getAppContext(),
      WallpaperManager.getInstance(magazineMgr.getAppContext())
      , lsHost.getDefaultPath());
  }

  private void onRibbonColorReady(Bitmap wallpaper, Throwable e) {
    Log.d(TAG, "CarouselEnabledOb initRibbonColor:" + wallpaper);
    // A null bitmap, including after a failure, leaves the stored color unchanged. The color is
    // only computed while ribbonSwitch is on.
    if (wallpaper == null) {
      return;
    }
    if (ribbonSwitch) {
      PaletteGenerator paletteGenerator = PaletteUtils.generate(magazineMgr.getAppContext(), wallpaper);
      String ribbonBgColor = paletteGenerator != null && paletteGenerator.getDominantColor() != -1 ?
        ConvertColorUtil.toHexWithAlpha(paletteGenerator.getDominantColor()) : "#4C000000";
      Log.d(TAG, "CarouselEnabledOb initRibbonColor color:" + ribbonBgColor);
      RibbonUtil.setRibbonSource(ribbonBgColor);
    }
  }

  private void resetCarouselState() {
    SettingsProviderUtil.closeMagazineService(context);
  }

  /**
   * The unlock state is refreshed on the calling thread, then the settings re-read runs on the
   * worker.
   */
  private void onCarouselChanged(MagazineManager magazineMgr, String action) {
    if (userManager != null) {
      userUnlocked = userManager.isUserUnlocked();
    }
    DebugLog.debugForced(TAG, "CarouselEnabledOb carouselChanged unlocked:" + userUnlocked);
    taskExecutor.execute(new CarouselChangeTask(this, magazineMgr, action));
  }

  /**
   * Null drawables are skipped, so the ribbon keeps its last image.
   */
  private void applyWidgetDrawableIfPresent(Drawable drawable) {
    if (ribbonContentView != null && drawable != null) {
      ribbonContentView.setWidgetDrawable(drawable);
    }
  }

  private void loadWidgetDrawable() {
    Drawable drawable = magazineMgr.getWidget().getCurrentDrawable();
    mainHandler.post(() -> applyWidgetDrawableIfPresent(drawable));
  }

  private void applyMagazineDrawable(Drawable drawable) {
    if (ribbonContentView != null && drawable != null) {
      ribbonContentView.setWidgetDrawable(drawable);
    }
  }

  private void loadAndApplyWidgetDrawable() {
    Drawable drawable = magazineMgr.getWidget().getCurrentDrawable();
    mainHandler.post(() -> applyMagazineDrawable(drawable));
  }

  private void applyRibbonShowState(boolean show, int transY) {
    pendingShowRunnable = null;
    if (ribbonEventView != null && ribbonContentView != null) {
      ribbonEventView.updateTranslation(show, transY, transY == fingerBatteryTransY);
      ribbonContentView.updateRibbonState(show, transY, transY == fingerBatteryTransY);
    }
  }

  /**
   * A fromApp wallpaper stores its original path and the others store the cached path. Either
   * write happens only when scene paths are supported.
   */
  private void recordShownWpPath(WallpaperPreloader.PreloadedWallpaper wallpaper, String originWallpaperPath) {
    if (DebugFlags.sceneWpPathSupported) {
      String path = wallpaper.fromApp ? originWallpaperPath : wallpaper.wallpaperPath;
      magazineMgr.getWallpaperStore().putString("LOCKSCREEN_SCENE_SHOWN_WP_PATH", path);
    }
  }

  private void clearShownWpPath() {
    if (DebugFlags.sceneWpPathSupported) {
      // An empty string is written rather than removing the key.
      magazineMgr.getWallpaperStore().putString("LOCKSCREEN_SCENE_SHOWN_WP_PATH", "");
    }
  }

  private void loadWidgetAnimDrawable(LockscreenWidgetManager widgetManager) {
    Drawable animDrawable = widgetManager.getCurrentDrawable();
    mainHandler.post(() -> applyWidgetDrawable(animDrawable));
  }

  public void openWebView(Context context) {
    DebugLog.debug(TAG, "toWebView");
    RibbonUtil.goToMagazineService(context);
  }

  /**
   * Stops the observer and receiver, clears the host parent's background and the host wallpaper,
   * then drops queued main-thread messages and worker callbacks.
   */
  public void release() {
    if (carouselObserver != null) {
      carouselObserver.release();
    }
    RibbonUtil.unregisterScreenReceiver(context, screenReceiver);
    if (lsHost != null) {
      ViewParent p = lsHost.getParent();
      if (p instanceof ViewGroup) {
        ((ViewGroup) p).setBackground(null);
      }
      lsHost.clearWallpaper();
    }
    mainHandler.removeCallbacksAndMessages(null);
    taskExecutor.removeAllCallbacks();
  }

  /**
   * Records the outside request and applies the true variants, which leave hasContent and the
   * reported height alone.
   */
  public void requestShowRibbonState(boolean show) {
    DebugLog.debugForced(TAG, "requestShowRibbon:" + show);
    requestShowRibbon = show;
    if (show) {
      showRibbon(true);
    } else {
      hideRibbon(true);
    }
  }

  /**
   * Moves the current wallpaper onto the host. It first retries the carousel check once the user
   * is unlocked. It then returns early until settings have been read, queuing updateCarouselSwitch
   * without duplicates, and also returns when both carousel and ribbon are off. Otherwise it
   * applies the preview cache at once, or schedules the cached wallpaper after RIBBON_DELAY_MS and
   * starts a fresh load.
   */
  public void setWpToView(boolean immediately) {
    magazineMgr.onSetWpToView();
    DebugLog.debugForced(TAG, "setWpToView mCarouselEnabled:" + carouselEnabled + "  mRibbonSwitch:" + ribbonSwitch
      + " mUnlocked:" + userUnlocked + " mRemoteProviderReady:" + remoteProviderReady);
    if (!userUnlocked) {
      if (userManager != null) {
        userUnlocked = userManager.isUserUnlocked();
      }
      boolean isRepairMode = UserUtil.isRepairMode(context);
      DebugLog.debugForced(TAG, "setWpToView UserUtil.isRepairMode(viewCtx):" + isRepairMode);
      // After userUnlocked becomes true, this block is skipped on later calls.
      if (userUnlocked || isRepairMode) {
        if (carouselObserver != null) {
          carouselObserver.changeSelf();
        }
      }
    }
    if (!remoteProviderReady) {
      // hasCallbacks keeps repeated calls from queuing the same read twice.
      if (!taskExecutor.hasCallbacks(updateCarouselSwitch)) {
        taskExecutor.execute(updateCarouselSwitch);
      }
      // Nothing is shown on this call. A later call finds remoteProviderReady set once the read
      // has been applied on the main thread.
      return;
    }
    if (!carouselEnabled && !ribbonSwitch) {
      return;
    }
    WallpaperManager2 imageLoader = magazineMgr.getTracker();
    WallpaperPreloader preloader = imageLoader.getPreloader();
    if (immediately) {
      // The immediate path uses the preview cache.
      setCacheToView(imageLoader, preloader.getPreviewCache());
    } else {
      if (powerManager == null) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      }
      WallpaperPreloader.PreloadedWallpaper wallpaper = preloader != null ? preloader.loadFromCache() : null;
      if (wallpaper != null) {
        // The cached entry is captured now and applied after the delay.
        mainHandler.postDelayed(() -> onDelayedCacheLoad(imageLoader, wallpaper), RIBBON_DELAY_MS);
      }
      // A new load starts whether or not a cached entry existed.
      imageLoader.loadWpWithCache(false, null);
    }
    // The preview cache is cleared after either path.
    if (preloader != null) {
      preloader.clearPreview();
    }
  }

  /**
   * For example, screen on (state 1) with the control view hidden gives true. After user present
   * (state 3), it is true only if an outside show request is active and ribbon support is on.
   */
  public boolean isRibbonClickable() {
    boolean isLockscreen = screenState == 1 || screenState == 2;
    boolean lsRequestShowRibbon = requestShowRibbon && DebugFlags.ribbonSupported;
    boolean isControlViewShown = ribbonEventView != null && ribbonEventView.isControlViewShown();
    boolean clickable = (lsRequestShowRibbon || isLockscreen) && !isControlViewShown;
    Log.d(TAG, "#mgz#  isRibbonClickable clickable:" + clickable + " lsRequestShowRibbon:" + lsRequestShowRibbon
      + " isLockscreen:" + isLockscreen + " isControlViewShown:" + isControlViewShown);
    return clickable;
  }

  /**
   * Receives screen, user-present and battery broadcasts and replays each one on mainHandler, so
   * every state change in handleIntent runs there.
   */
  private class ScreenReceiver extends BroadcastReceiver {
    /**
     * The animation starts only if the screen is still on. The pending runnable is cleared either
     * way.
     */
    private void startDelayedAnim(AnimatedImageDrawable animDrawable) {
      if (screenState == 1 && ribbonContentView != null) {
        ExpressionController.this.animDrawable = animDrawable;
        animDrawable.start();
      }
      pendingAnimRunnable = null;
    }

    /**
     * The animated drawable is set at once and started 150 ms later, replacing any earlier pending
     * start.
     */
    private void applyAnimDrawable(AnimatedImageDrawable animatedImageDrawable) {
      if (ribbonContentView != null) {
        stopRibbonAnim();
        ribbonContentView.setWidgetDrawable(animatedImageDrawable);
        if (pendingAnimRunnable != null) {
          mainHandler.removeCallbacks(pendingAnimRunnable);
        }
        pendingAnimRunnable = () -> startDelayedAnim(animatedImageDrawable);
        mainHandler.postDelayed(pendingAnimRunnable, 150);
      }
    }

    private void playCurrentRibbonAnim(LockscreenWidgetManager widgetManager) {
      long t = System.currentTimeMillis();
      Drawable drawable = widgetManager.getCurrentAnimatedDrawable();
      DebugLog.debug(TAG, "ACTION_SCREEN_ON: playCurrentRibbonAnim cost=" + (System.currentTimeMillis() - t) + "ms");
      // Drawables that are not animated images are ignored.
      if (!(drawable instanceof AnimatedImageDrawable)) return;
      AnimatedImageDrawable animatedImageDrawable = (AnimatedImageDrawable) drawable;
      mainHandler.post(() -> applyAnimDrawable(animatedImageDrawable));
    }

    private void handleIntent(Intent intent) {
      String action = intent.getAction();
      if (Intent.ACTION_SCREEN_ON.equals(action)) {
        DebugLog.debug(TAG, "ACTION_SCREEN_ON");
        screenState = 1;
        // A new session id is made for each screen on, and the pending show source and widget are
        // reported against it.
        sessionId = "" + System.currentTimeMillis();
        pendingEventStore.onScreenOn(magazineMgr.getPageHelper(), sessionId);
        Pair<Bundle, String> pendingSource = pendingEventStore.getPendingSource();
        if (pendingSource != null) {
          pendingEventStore.clearPendingSource();
          pendingEventStore.onShowStart(magazineMgr.getPageHelper(), pendingSource.second, pendingSource.first);
        }
        if (DebugFlags.ribbonSupported) {
          WidgetBean widget = widgetStore.getPendingWidget();
          if (widget != null) {
            widgetStore.clearPendingWidget();
            widgetStore.onWidgetShow(magazineMgr.getPageHelper(), widget);
          }
          if (playAnimOnNextScreenOn) {
            playAnimOnNextScreenOn = false;
            LockscreenWidgetManager widgetManager = magazineMgr.getWidget();
            if (widgetManager != null) {
              taskExecutor.execute(() -> playCurrentRibbonAnim(widgetManager));
            }
          }
          refreshRibbonParams();
          // The translation is recomputed and applied 500 ms after each screen on.
          scheduleRibbonShow(computeRibbonTargetTransY(), true);
        }
      } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
        DebugLog.debug(TAG, "LOCKSCREEN_OFF");
        screenState = 2;
        // Screen off and user present both end the current show for the session.
        pendingEventStore.onShowEnd(magazineMgr.getPageHelper(), sessionId);
        if (DebugFlags.ribbonSupported) {
          refreshRibbonParams();
        }
      } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
        screenState = 3;
        pendingEventStore.onShowEnd(magazineMgr.getPageHelper(), sessionId);
      } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
        if (!DebugFlags.ribbonSupported) return;
        // A missing status extra counts as charging, and a missing level counts as 0.
        int intExtra = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        DebugLog.debug(TAG, "ACTION_BATTERY_CHANGED batteryStatus: " + intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) + "---batteryStatus: " + intExtra);
        // Charging turns the battery tip on once, and discharging turns it off. Full only rechecks
        // the offset while the tip is on. Each change reschedules the ribbon position, and other
        // statuses do nothing.
        if (intExtra == BatteryManager.BATTERY_STATUS_CHARGING) {
          if (!batteryTipsShow) {
            DebugLog.debug(TAG, "power in or battery low");
            batteryTipsShow = true;
            scheduleRibbonShow(computeRibbonTargetTransY(), true);
          }
        } else if (intExtra == BatteryManager.BATTERY_STATUS_DISCHARGING) {
          if (batteryTipsShow) {
            DebugLog.debug(TAG, "power out");
            batteryTipsShow = false;
            scheduleRibbonShow(computeRibbonTargetTransY(), true);
          }
        } else if (intExtra == BatteryManager.BATTERY_STATUS_FULL) {
          if (batteryTipsShow) {
            DebugLog.debug(TAG, "BATTERY_STATUS_FULL");
            scheduleRibbonShow(computeRibbonTargetTransY(), true);
          }
        }
      }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      DebugLog.debugForced(TAG, "onReceive");
      // Handling is posted to mainHandler, so it runs after main-thread work already queued.
      mainHandler.post(() -> handleIntent(intent));
    }
  }
}
