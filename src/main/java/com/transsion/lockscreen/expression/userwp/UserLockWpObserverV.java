/*
 * Listens for wallpaper-changed broadcasts on the app context and, when the user mode is nonzero,
 * on a per-user context. It works out which wallpaper changed and either closes the magazine
 * service or hands the calling package to a consumer. The constructor snapshots the current
 * wallpaper ids, saves or restores a swipe setting depending on repair mode, registers the
 * wallpaper receiver, and registers a user-switch receiver that re-registers the per-user one.
 * Broadcast work runs on a handler and only when DebugFlags.enabled is true. Changes with no
 * calling package pass through WpObserverHelper's three-second delay and power-saving checks,
 * while changes that name a package act at once unless they are filtered out. close unregisters
 * the receivers and closes the helper.
 */
package com.transsion.lockscreen.expression.userwp;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.function.Consumer;

import app.data.DataBox;
import app.databox.DataBoxFactory;
import config.DebugFlags;
import magazine.MagazineManager;
import app.util3.OobeUtil;
import app.magazine.OsVersionUtil;
import app.magazine.SettingsProviderUtil;
import app.magazine.UserUtil;
import magazine.compat.ReceiverCompat;
import app.lockscreen.UserActionRecorder;
import app.utils2.AppUtils;

import static app.log.DebugLog.debug;
import static app.log.DebugLog.debugForced;
import static app.log.DebugLog.error;

@SuppressLint("MissingPermission")
public class UserLockWpObserverV implements AutoCloseable {
    private static final String TAG = "UserLockWpObserverV";
    private static final String EXTRA_USER_HANDLE = "android.intent.extra.user_handle";
    private static final String ACTION_USER_SWITCHED = "android.intent.action.USER_SWITCHED";

    /**
     * Default when the user-switch intent carries no user extra; the value is only logged.
     */
    private static final int USER_ALL = -1;
    private static final int FLAG_LIVE = 3;
    private static int mUserMode = 0;

    private final MagazineManager mMagazineMgr;
    private final UserActionRecorder mEventRecorder;
    private final Consumer<String> mThirdWpShownConsumer;
    private final Handler mHdl = new Handler();
    private BroadcastReceiver mUserSwitchedOb;
    private WpObserverHelper mWpObserverHelper;

    private Context mChildContext;
    private Context mSysuiAppContext;

    private static final String MAGAZINE_SERVICE_SWIPE_ENABLE = "magazine_service_swipe_enable";
    public static final String EXTRA_CALLING_PACKAGE_ANDROID = "android";
    private static final String EXTRA_CALLING_PACKAGE = "callingPackage";
    public static final String EXTRA_WHICH_WALLPAPER_CHANGED = "android.service.wallpaper.extra.WHICH_WALLPAPER_CHANGED";

    /**
     * Updated only by the id-comparison branch used before Android 15, where it serves as the
     * baseline for detecting which wallpaper changed.
     */
    private int mSystemWallpaperId; // 主屏幕壁纸 ID
    private int mLockWallpaperId;    // 锁屏壁纸 ID

    private static final String MGZ_KEY_MAIN_USER_SWIPE_STATE =
            "MGZ_KEY_MAIN_USER_SCROLL_STATE";
    /**
     * -1 means no swipe state is saved; OPEN works out to 1.
     */
    private static final int MAIN_USER_SWIPE_STATE_DEFAULT = -1;
    /**
     * The saved value is the raw swipe-enable setting, so a saved 1 restores swipe as enabled and
     * any other saved value, including 0, restores it as disabled.
     */
    private static final int MAIN_USER_SWIPE_STATE_OPEN = MAIN_USER_SWIPE_STATE_DEFAULT + 2;

    /**
     * Each broadcast posts its work onto mHdl, so id reads and id-field updates run on that
     * handler's thread, and nothing happens unless DebugFlags.enabled is true.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHdl.post(() -> {
                if (!DebugFlags.enabled) return;
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                int currentWallpaper = WallpaperManager.FLAG_LOCK;
                // Read once for all branches; on the W and 15 branches a FLAG_LOCK change is
                // dropped while this id is 0.
                int lockWallpaperId = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_LOCK);
                if (OsVersionUtil.IS_AT_LEAST_W) {
                    // On W and later the extra names the changed wallpaper; a missing extra gives
                    // 0, which switchMgzInternal does not act on.
                    currentWallpaper = intent.getIntExtra(EXTRA_WHICH_WALLPAPER_CHANGED, 0);
                    debugForced(TAG, "OsVersionUtil.IS_AT_LEAST_W which: " + currentWallpaper);
                    if (WallpaperManager.FLAG_LOCK == currentWallpaper) {
                        if (lockWallpaperId == 0) return;
                    }
                } else if (OsVersionUtil.isAndroid15()) {
                    // On Android 15 the extra key is "mWhich", also defaulting to 0.
                    currentWallpaper = intent.getIntExtra("mWhich", 0);
                    debugForced(TAG, "OsVersionUtil.IS_AT_LEAST_V which: " + currentWallpaper);
                    if (WallpaperManager.FLAG_LOCK == currentWallpaper) {
                        if (lockWallpaperId == 0) return;
                    }
                } else {
                    // Older releases compare fresh ids with the stored ones; a lock id of 0 or a
                    // system id of 0 or -1 only stores the ids and stops.
                    int systemWallpaperId = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
                    if (lockWallpaperId == 0 || systemWallpaperId == 0 || systemWallpaperId == -1) {
                        mLockWallpaperId = lockWallpaperId;
                        mSystemWallpaperId = systemWallpaperId;
                        debugForced(TAG, "invalid id systemWallpaperId: " + systemWallpaperId + "  LockWallpaperId: " + lockWallpaperId);
                        return;
                    }
                    debugForced(TAG, "systemWallpaperId: " + systemWallpaperId + "  LockWallpaperId: " + lockWallpaperId);
                    // A lock id of -1 passes the check above. Together with a changed system id it
                    // is classed as live, and the stored system id is not updated here, so a
                    // repeat broadcast with the same ids is classed as live again.
                    if (lockWallpaperId == -1 && mSystemWallpaperId != systemWallpaperId) {
                        debugForced(TAG, "当前设置的是动态壁纸: ");
                        currentWallpaper = FLAG_LIVE;
                    } else if (mLockWallpaperId != lockWallpaperId) {
                        if (OsVersionUtil.IS_AT_LEAST_V && lockWallpaperId == 0) {
                            return;
                        }
                        mLockWallpaperId = lockWallpaperId;
                        currentWallpaper = WallpaperManager.FLAG_LOCK;
                        debugForced(TAG, "当前设置的是锁屏壁纸: ");
                    } else if (mSystemWallpaperId != systemWallpaperId) {
                        mSystemWallpaperId = systemWallpaperId;
                        currentWallpaper = WallpaperManager.FLAG_SYSTEM;
                        debugForced(TAG, "当前设置的是主屏幕壁纸: ");
                    } else {
                        // With no id change, 0 still goes through switchMgz and is recorded by the
                        // helper, but switchMgzInternal acts on nothing.
                        currentWallpaper = 0;
                    }
                }
                switchMgz(context, currentWallpaper, intent);
            });
        }
    };

    public UserLockWpObserverV(Context ctx, Consumer<String> thirdWpShownConsumer, UserActionRecorder eventRecorder,
                               MagazineManager magazineMgr) {
        mThirdWpShownConsumer = thirdWpShownConsumer;
        mEventRecorder = eventRecorder;
        mMagazineMgr = magazineMgr;
        // Overwrites the static mode shared by all instances.
        mUserMode = UserUtil.getUserMode();
        // These ids, read through ctx, are the baseline for the first comparison on older
        // releases.
        WallpaperManager wm = WallpaperManager.getInstance(ctx);
        mSystemWallpaperId = wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
        mLockWallpaperId = wm.getWallpaperId(WallpaperManager.FLAG_LOCK);
        mSysuiAppContext = ctx.getApplicationContext();
        debugForced(TAG, "UserLockWpObserver create:" + mSysuiAppContext);
        if (mSysuiAppContext == null) {
            mSysuiAppContext = AppUtils.getAppContext();
        }
        // Runs on ctx, not on the app context resolved above.
        setSwipeState(ctx);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        mWpObserverHelper = new WpObserverHelper(mSysuiAppContext);
        ReceiverCompat.registerReceiver(mSysuiAppContext, wallpaperChangeReceiver, intentFilter);
        // The per-user receiver is set up before user-switch listening starts, so a nonzero mode
        // is covered from construction.
        childUserRegister();
        userSwitchRegister();
    }

    /**
     * With a helper, the change is recorded, skipped if power saving changed recently, and
     * otherwise run after delay with a second check; with no helper it runs at once.
     */
    private void delayedCheckAndSwitchMgz(Context context, int currentWallpaper, long delay, String callPkg) {
        if (mWpObserverHelper != null) {
            WpObserverHelper.WpState wpState = mWpObserverHelper.recordWpChange(currentWallpaper);
            debug(TAG, "delayedCheckAndSwitchMgz wpState = " + wpState + " curpowerSate:" + mWpObserverHelper.getCurPowerState());
            if (mWpObserverHelper.hasRecentPowerSavingModeChange()) {
                debugForced(TAG, "delayedCheckAndSwitchMgz return now , cause of PowerSaving." + mWpObserverHelper.getCurPowerState());
                return;
            }
            mWpObserverHelper.executeDelayed(delay, () -> {
                // The lambda reads the field when it runs, and close sets the field to null, so
                // this null check covers a close during the wait.
                if (mWpObserverHelper != null && mWpObserverHelper.hasRecentPowerSavingModeChange()) {
                    debugForced(TAG, "delayedCheckAndSwitchMgz return after " + delay + " , cause of PowerSaving." + mWpObserverHelper.getCurPowerState());
                    return null;
                }
                switchMgzInternal(context, currentWallpaper, callPkg);
                return null;
            });
        } else {
            switchMgzInternal(context, currentWallpaper, callPkg);
        }
    }

    /**
     * Exact match on the calling-package extra; a missing or empty extra returns false.
     */
    private boolean isBatteryLabSetWp(Intent intent) {
        String callingPackage = intent.getStringExtra(EXTRA_CALLING_PACKAGE);
        boolean isBatterySet = false;
        if (!TextUtils.isEmpty(callingPackage) && TextUtils.equals(callingPackage,
                "com.transsion.batterylab")) {
            isBatterySet = true;
        }
        debugForced(TAG, "isBatteryLabSetWp callingPackage:" + callingPackage +"   isBatterySet:" + isBatterySet);
        return isBatterySet;
    }


    /**
     * Returns true only after setup has finished and the caller is exactly "android"; during
     * setup, wallpapers set by "android" are still processed.
     */
    private boolean isOOBEAndroidSetWp(String callPkg) {
        boolean isOobeFinished = OobeUtil.isOobeFinished(mSysuiAppContext);
        boolean isAndroidSet = false;
        if (isOobeFinished) {
            debugForced(TAG, "callPkg: " + callPkg);

            if (!TextUtils.isEmpty(callPkg)
                    && TextUtils.equals(callPkg, EXTRA_CALLING_PACKAGE_ANDROID)) {
                isAndroidSet = true;
            }
        }
        debugForced(TAG, "isAndroidSet:" + isAndroidSet);
        return isAndroidSet;
    }

    /**
     * Example: in repair mode with nothing saved and a swipe setting of 1, the value 1 is saved
     * and swipe is broadcast as disabled. On a later start outside repair mode, enabled is
     * broadcast and the saved state is reset to -1. If the swipe setting is missing, -1 is saved,
     * so nothing is restored later.
     */
    private void setSwipeState(Context ctx) {
        if (UserUtil.isRepairMode(ctx)) {
            final int oldState = Settings.Global.getInt(ctx.getContentResolver(), MGZ_KEY_MAIN_USER_SWIPE_STATE, -1);
            debugForced(TAG, "isRepairMode oldState:" + oldState);
            if (oldState == -1) {
                final int swipeState = Settings.Global.getInt(ctx.getContentResolver(), MAGAZINE_SERVICE_SWIPE_ENABLE, -1);
                Settings.Global.putInt(ctx.getContentResolver(), MGZ_KEY_MAIN_USER_SWIPE_STATE, swipeState);
            }
            // Broadcast on every repair-mode start, while the saved value is written only once, so
            // the pre-repair value survives repeated starts.
            UserUtil.sendSwipeEnableBroadcast(ctx, false);
        } else {
            final int oldState = Settings.Global.getInt(ctx.getContentResolver(), MGZ_KEY_MAIN_USER_SWIPE_STATE, -1);
            debugForced(TAG, "not isRepairMode oldState:" + oldState);
            if (oldState != -1) {
                UserUtil.sendSwipeEnableBroadcast(ctx, oldState == MAIN_USER_SWIPE_STATE_OPEN);
                Settings.Global.putInt(ctx.getContentResolver(), MGZ_KEY_MAIN_USER_SWIPE_STATE, -1);//回到默认状态
            }
        }
    }


    private void switchMgz(Context context, int currentWallpaper, Intent intent) {
        // The calling-package extra chooses between the delayed path (none) and the immediate,
        // filtered path.
        String callPkg = intent == null ? null : intent.getStringExtra(EXTRA_CALLING_PACKAGE);

        if (TextUtils.isEmpty(callPkg)) {
            delayedCheckAndSwitchMgz(context, currentWallpaper, 3000, callPkg);
        } else {
            // 开机引导或电池实验室设置的壁纸不处理
            if (isOOBEAndroidSetWp(callPkg)) {
                return;
            } else if (isBatteryLabSetWp(intent)) {
                return;
            }
            switchMgzInternal(context, currentWallpaper, callPkg);
        }
    }

    /**
     * Acts only on FLAG_LOCK and FLAG_LIVE; FLAG_SYSTEM and 0 do nothing here. Live on V and later
     * closes the service. Lock on W and later closes it when the check reports a live lockscreen
     * wallpaper. Every other acted-on case notifies the consumer.
     */
    private void switchMgzInternal(Context context, int which, String callPkg) {
        boolean isLockScreenSetLiveWp = false;
        if (WallpaperManager.FLAG_LOCK == which
                || FLAG_LIVE == which) {

            if (FLAG_LIVE == which && OsVersionUtil.IS_AT_LEAST_V) {
                // Example: a live change with no calling package is tracked as
                // "wallpaper_live_unknown".
                trackCarouselSwitchCloseEvent("wallpaper_live_" + (TextUtils.isEmpty(callPkg) ? "unknown" : callPkg));
                SettingsProviderUtil.closeMagazineService(context);
                return;
            } else {
                if (WallpaperManager.FLAG_LOCK == which) {
                    // Computed for every lock change, but the result is used only on W and later.
                    isLockScreenSetLiveWp = SysWpUtil.isLockscreenShowingLivePaper_ATLEASE_V(context, WallpaperManager.getInstance(context));
                    if (OsVersionUtil.IS_AT_LEAST_W && isLockScreenSetLiveWp) {
                        // In repair mode the tag is "wallpaper_repair_mode", whatever the calling
                        // package.
                        trackCarouselSwitchCloseEvent(
                                UserUtil.isRepairMode(context) ? "wallpaper_repair_mode" :
                                "wallpaper_lock_live_"
                                + (TextUtils.isEmpty(callPkg) ? "switchMgzInternal_unknown" : callPkg));
                        SettingsProviderUtil.closeMagazineService(context);
                        return;
                    }
                }
            }
            // Posted on mHdl, so close can cancel it; callPkg may be null or empty when it came
            // from the delayed path.
            mHdl.post(() -> {

                if (mThirdWpShownConsumer != null) {
                    mThirdWpShownConsumer.accept(callPkg);
                }
            });

        }
    }

    /**
     * Wrapped in try/catch so a tracking failure cannot stop the service close that follows it.
     */
    private void trackCarouselSwitchCloseEvent(String callingPackage) {
        try {
            if (mEventRecorder != null && mMagazineMgr != null) {
                mEventRecorder.onCarouselSwitch(mMagazineMgr.getPageHelper(), "close", callingPackage);
                debug(TAG, "trackCarouselSwitchCloseEvent source: " + callingPackage);
            } else {
                error(TAG, "trackCarouselSwitchCloseEvent error: mEventRecorder or mMagazineMgr is null");
            }
        } catch (Exception e) {
            error(TAG, "trackCarouselSwitchCloseEvent error: " + e.getMessage());
        }
    }

    /**
     * Unregistering is wrapped because the receiver may not be registered on that context.
     * Clearing the field makes repeat calls no-ops.
     */
    private void unRegisterChildReceiver() {
        debugForced(TAG, "unRegisterReceiver ：" + (mChildContext != null));
        if (mChildContext != null) {
            try {
                mChildContext.unregisterReceiver(wallpaperChangeReceiver);
            } catch (Exception ignored) {
            }
            mChildContext = null;
        }
    }

    /**
     * On each user switch, the per-user receiver is rebuilt for the new mode and the current
     * elapsed realtime is stored in the DataBox under a fixed key.
     */
    private void userSwitchRegister() {
        mUserSwitchedOb = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (ACTION_USER_SWITCHED.equals(action)) {
                    final int currentUserId = intent.getIntExtra(EXTRA_USER_HANDLE, USER_ALL);
                    Log.d(TAG, "ACTION_USER_SWITCHED:" + currentUserId);

                    childUserRegister();
                    DataBox dataBox = DataBoxFactory.createDataBox(mSysuiAppContext);
                    if (dataBox != null) {
                        dataBox.putLong("lockscreen_carousel_enabled_assist_listen", SystemClock.elapsedRealtime());
                    }
                }
            }
        };

        mSysuiAppContext.registerReceiver(mUserSwitchedOb, new IntentFilter(ACTION_USER_SWITCHED));
    }

    /**
     * Always unregisters first, so repeated calls never stack registrations, and a mode of 0
     * leaves no per-user receiver. The mode is read at call time.
     */
    public void childUserRegister() {
        int currentMode = UserUtil.getUserMode();
        debugForced(TAG, "mUserMode : " + mUserMode + "   currentMode : " + currentMode);
        unRegisterChildReceiver();

        if (currentMode != 0) {
            debugForced(TAG, "registerReceiver");

            // currentMode is passed as the user argument, and the same receiver object that serves
            // the app context is registered here.
            mChildContext = SysWpUtil.createContextForUser(mSysuiAppContext, currentMode);
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            ReceiverCompat.registerReceiver(mChildContext, wallpaperChangeReceiver, intentFilter);
        }
    }

    /**
     * Pending handler posts are dropped first, then the receivers are removed, then the helper is
     * closed and cleared so delayed lambdas see null.
     */
    @Override
    public void close() throws Exception {
        debugForced(TAG, "close");
        mHdl.removeCallbacksAndMessages(null);

        if (mSysuiAppContext != null) {
            try {
                mSysuiAppContext.unregisterReceiver(wallpaperChangeReceiver);
                if (mUserSwitchedOb != null) {
                    mSysuiAppContext.unregisterReceiver(mUserSwitchedOb);
                }
            } catch (Exception e) {
                debugForced(TAG, "close : " + e.getMessage());
            }

        }

        unRegisterChildReceiver();
        if (mWpObserverHelper != null) {
            mWpObserverHelper.close();
            mWpObserverHelper = null;
        }
    }

}
