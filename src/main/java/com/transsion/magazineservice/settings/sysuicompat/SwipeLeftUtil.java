/*
 * Schedules a single check that runs ten seconds later. If the swipe feature is supported and the
 * Global swipe setting is not 1, it broadcasts an enable=true intent to the system UI.
 */
package com.transsion.magazineservice.settings.sysuicompat;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import app.utils2.AppUtils;

import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

public class SwipeLeftUtil {

    private static final String TAG = "SwipeLeftUtil";

    /**
     * 10秒后检查swipe状态，未开启时发广播给sysui
     */
    public static void checkSysUiSwipeDelayed() {
        // The delay is 10 * 1000 = 10000 ms, and the feature flag is read inside the task when it
        // runs.
        WallpaperExecutors.scheduler.executeDelayed(10 * 1000, () -> {
            if (!SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
                return; // swipe left not supported
            }
            int swipeEnable = Settings.Global.getInt(AppUtils.getAppContext().getContentResolver(),
                    SwipeLeftSwitchMgr.MAGAZINE_SCENE_SWIPE_ENABLE, SwipeLeftSwitchMgr.MAGAZINE_SCENE_SWIPE_ENABLE_DEF);
            Log.d(TAG, "#mgz# checkSysUiSwipeDelayed:" + swipeEnable);
            // Any value other than 1 triggers the broadcast, including the default 0 when the key
            // is unset.
            if (swipeEnable != 1) { // 发个广播
                Intent intent = new Intent();
                intent.setAction(SwipeLeftSwitchMgr.BROADCAST_MAGAZINE_SWIPE_ENABLE);
                intent.putExtra(SwipeLeftSwitchMgr.BROADCAST_MAGAZINE_SWIPE_ENABLE_VAL, true); // 默认打开
                AppUtils.getAppContext().sendBroadcast(intent);
            }
        });
    }
}
