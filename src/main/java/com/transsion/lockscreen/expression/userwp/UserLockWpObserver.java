/*
 * Watches wallpaper colour-change callbacks and, after a delay, either closes the magazine service
 * or notifies a consumer with an empty string. The constructor builds a WpObserverHelper and a
 * static nested listener that holds most collaborators through weak references, then registers
 * that listener with the WallpaperManager. A lock, system or live callback first passes a
 * user-mode check on V and later. It is then recorded by the helper and run three seconds later,
 * but only if no recent power-saving mode change is reported, checked both at once and when the
 * delay ends. close drops pending handler messages, unregisters the listener and closes the
 * helper.
 */
package com.transsion.lockscreen.expression.userwp;

import android.annotation.SuppressLint;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

import magazine.MagazineManager;
import app.magazine.OsVersionUtil;
import app.magazine.SettingsProviderUtil;
import app.magazine.UserUtil;
import app.lockscreen.UserActionRecorder;
import app.utils2.AppUtils;

import static app.log.DebugLog.debug;
import static app.log.DebugLog.debugForced;
import static app.log.DebugLog.error;

/**
 * 监听用户设置第三方壁纸/主题壁纸
 * 监听三种壁纸变化，如果发现用户不设置我的杂志的动态壁纸的话 —》 关闭杂志
 */
@SuppressLint("MissingPermission")
public class UserLockWpObserver implements AutoCloseable {
    /**
     * Matched against the which value of colour callbacks; 3 equals FLAG_SYSTEM (1) OR FLAG_LOCK
     * (2).
     */
    public static final int FLAG_LIVE = 3;
    private static final String TAG = "UserLockWpObserver";
    private final MagazineManager mMagazineMgr;
    private final UserActionRecorder mEventRecorder;
    private final Consumer<String> mThirdWpShownConsumer;
    private final WallpaperManager mWallpaperManager;
    /**
     * The no-argument Handler binds to the looper of the constructing thread; consumer
     * notifications are posted here and close clears them.
     */
    private final Handler mHdl = new Handler();
    private final ColorChangedListener mColorChangedListener;

    /**
     * Static, so every instance and the static nested listener share one mode; each constructor
     * overwrites it, and the listener updates it when it sees a mode change.
     */
    private static int mUserMode = 0;
    private WpObserverHelper mWpObserverHelper;

    public UserLockWpObserver(Context ctx, Consumer<String> thirdWpShownConsumer, UserActionRecorder eventRecorder,
                              MagazineManager magazineMgr) {
        mUserMode = UserUtil.getUserMode();
        Context appCtx = ctx.getApplicationContext();
        debugForced(TAG, "UserLockWpObserver create:" + appCtx);
        mThirdWpShownConsumer = thirdWpShownConsumer;
        mEventRecorder = eventRecorder;
        mMagazineMgr = magazineMgr;
        // Falls back to the global app context when getApplicationContext returns null; the log
        // line above runs before this and may print null.
        if (appCtx == null) {
            appCtx = AppUtils.getAppContext();
        }
        mWallpaperManager = WallpaperManager.getInstance(
                appCtx);
        mWpObserverHelper = new WpObserverHelper(appCtx);
        // The listener gets the original ctx rather than appCtx and keeps it only weakly.
        mColorChangedListener = new ColorChangedListener(
                ctx,
                mWallpaperManager,
                thirdWpShownConsumer,
                mHdl,
                mWpObserverHelper,
                mEventRecorder,
                mMagazineMgr);
        // A second fresh Handler is used here, so onColorsChanged runs on the constructing
        // thread's looper.
        mWallpaperManager.addOnColorsChangedListener(mColorChangedListener, new Handler());
    }

    @Override
    public void close() throws Exception {
        debugForced(TAG, "close");
        // Cancels consumer notifications already posted by the listener but not yet run.
        mHdl.removeCallbacksAndMessages(null);
        if (mWallpaperManager != null) {
            mWallpaperManager.removeOnColorsChangedListener(mColorChangedListener);
        }
        if (mWpObserverHelper != null) {
            mWpObserverHelper.close();
            mWpObserverHelper = null;
        }
    }

    /**
     * Static, so it holds no implicit reference to the outer observer; apart from the
     * WallpaperManager, every collaborator is weakly held and can be collected once the observer
     * is gone.
     */
    private static class ColorChangedListener implements WallpaperManager.OnColorsChangedListener {
        private final WeakReference<Consumer<String>> callbackWeakReference;
        private final WeakReference<Handler> handlerWeakReference;
        private final WeakReference<Context> contextWeakReference;
        private final WallpaperManager mWallpaperManager;
        private final WeakReference<WpObserverHelper> mWpObserverHelperWf;
        private final WeakReference<UserActionRecorder> mEventRecorderWf;
        private final WeakReference<MagazineManager> mMagazineMgrWf;

        public ColorChangedListener(
                Context ctx,
                WallpaperManager wallpaperManager,
                Consumer<String> onMgzSwitchCallback,
                Handler hdl,
                WpObserverHelper helper,
                UserActionRecorder eventRecorder,
                MagazineManager magazineMgr
        ) {
            callbackWeakReference = new WeakReference<>(onMgzSwitchCallback);
            handlerWeakReference = new WeakReference<>(hdl);
            contextWeakReference = new WeakReference<>(ctx);
            mWallpaperManager = wallpaperManager;
            mWpObserverHelperWf = new WeakReference<>(helper);
            mEventRecorderWf = new WeakReference<>(eventRecorder);
            mMagazineMgrWf = new WeakReference<>(magazineMgr);
        }

        /**
         * With no helper left, switches immediately; otherwise the change is recorded and the
         * switch is scheduled through the helper after delay milliseconds.
         */
        private void delayedCheckAndSwitchMgz(int which, long delay) {
            WpObserverHelper helper = mWpObserverHelperWf == null ? null : mWpObserverHelperWf.get();
            if (helper == null) {
                switchMgzInternal(which);
                return;
            }
            // Recording happens before the power-saving check, so the helper sees the change even
            // when the switch is then skipped.
            WpObserverHelper.WpState wpState = helper.recordWpChange(which);
            debug(TAG, "delayedCheckAndSwitchMgz wpState = " + wpState + " curpowerSate:" + helper.getCurPowerState());
            if (helper.hasRecentPowerSavingModeChange()) {
                debugForced(TAG, "delayedCheckAndSwitchMgz return now , cause of PowerSaving." + helper.getCurPowerState());
                return;
            }
            // The power-saving state is checked again when the delay ends, because a mode change
            // may arrive during the wait.
            helper.executeDelayed(delay, () -> {
                if (helper != null && helper.hasRecentPowerSavingModeChange()) {
                    debugForced(TAG, "delayedCheckAndSwitchMgz return after " + delay + " , cause of PowerSaving." + helper.getCurPowerState());
                    return null;
                }
                switchMgzInternal(which);
                return null;
            });
        }

        private void switchMgz(int which) {
            // Every colour callback waits 3000 ms before acting.
            delayedCheckAndSwitchMgz(which, 3000);
        }

        private void switchMgzInternal(int which) {
            String type = WpObserverHelper.getWallpaperTypeString(which);
            final boolean IS_AT_LEAST_V = OsVersionUtil.IS_AT_LEAST_V;
            debug(TAG, "switchMgzInternal which = " + which + "  " + type + " IS_AT_LEAST_V:" + IS_AT_LEAST_V);
            // On V and later, a live wallpaper closes the magazine service instead of notifying
            // the consumer.
            if (FLAG_LIVE == which && IS_AT_LEAST_V) {
                trackCarouselSwitchCloseEvent("wallpaper_live_user", "close");
                SettingsProviderUtil.closeMagazineService(contextWeakReference.get());
                return;
            }
            // If the consumer has been collected, the listener unregisters itself so no further
            // callbacks arrive.
            Consumer<String> callback = callbackWeakReference.get();
            if (callback == null) {
                mWallpaperManager.removeOnColorsChangedListener(this);
                return;
            }

            Handler hdl = handlerWeakReference.get();
            if (hdl != null) {
                // The consumer always receives an empty string on this path; if the handler was
                // collected, nothing is posted.
                hdl.post(() -> callback.accept(""));
            }
        }

        /**
         * Wrapped in try/catch so a tracking failure cannot stop the service close that follows
         * it.
         */
        private void trackCarouselSwitchCloseEvent(String callingPackage, String effect) {
            try {
                UserActionRecorder eventRecorder = mEventRecorderWf == null ? null : mEventRecorderWf.get();
                MagazineManager magazineMgr = mMagazineMgrWf == null ? null : mMagazineMgrWf.get();
                if (eventRecorder != null && magazineMgr != null) {
                    eventRecorder.onCarouselSwitch(magazineMgr.getPageHelper(), effect, callingPackage);
                    debug(TAG, "trackCarouselSwitchCloseEvent source: " + callingPackage);
                } else {
                    error(TAG, "trackCarouselSwitchCloseEvent error: eventRecorder or magazineMgr is null");
                }
            } catch (Exception e) {
                error(TAG, "trackCarouselSwitchCloseEvent error: " + e.getMessage());
            }
        }

        @Override
        public void onColorsChanged(@Nullable WallpaperColors colors, int which) {
            debugForced(TAG, "onColorsChanged which:" + which + " " + SysWpUtil.printFlag(which));
            // Only exact values 1, 2 or 3 are acted on; any other which is ignored.
            if (WallpaperManager.FLAG_LOCK == which
                    || FLAG_LIVE == which
                    || WallpaperManager.FLAG_SYSTEM == which) {
                if (OsVersionUtil.IS_AT_LEAST_V) {
                    // 用户模式切换引起的壁纸变化不处理
                    int currentMode = UserUtil.getUserMode();
                    debugForced(TAG, "mUserMode : " + mUserMode + "   currentMode : " + currentMode);
                    // Example: stored mode 0, current 10: the field becomes 10 and this callback
                    // is dropped; the next callback under mode 10 proceeds to switchMgz.
                    if (currentMode != mUserMode) {
                        mUserMode = currentMode;
                        return;
                    }
                }
                switchMgz(which);
            }
        }
    }
}
