/*
 * Schedules a CreativeStore clean on a background work thread some seconds after the screen turns
 * off, provided the stored interval has passed since the stored last-clean time. Screen-on removes
 * any pending clean, and the handler checks shouldClean again when the delayed message fires,
 * because the flags or the pending request count may change during the delay. The screen flag is
 * static state written by the receiver and read on the work thread.
 */
package com.transsion.magazineservice.creative;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.broadcast.BroadcastDispatcher;
import app.log.DebugLog;
import app.utils.LockScreenSettings;
import app.utils.WorkHandlerThread;

import app.download.HttpClientManager;

public abstract class CleanManager {
    /**
     * 是否允许清理
     */
    public static boolean canClean = true;
    /**
     * Public and mutable; shouldClean requires both this and canClean to be true.
     */
    public static boolean isCleanEnabled = true;

    public static long cleanDelaySeconds = 10; //将在灭屏x秒后执行清理
    /**
     * 10 * 60 * 60 * 1000 = 36,000,000 ms, passed as the default when reading config_interval.
     */
    public static long cleanIntervalMs = 10 * 60 * 60 * 1000; //默认的清理间隔
    private static boolean screenOff;
    private static BroadcastReceiver screenReceiver = new ScreenStateReceiver();
    private static Handler cleanHandler;

    public static void init() {
        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        BroadcastDispatcher.getInstance().registerLocalReceiver(screenReceiver, screenIntentFilter);

        cleanHandler = new Handler(WorkHandlerThread.getThread("WORK_THREAD_CREATIVE").getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message code 1 is the only one this handler acts on; the receiver posts and
                // removes that same code.
                if (msg.what != 1) return;
                boolean clean = shouldClean();
                if (clean) {
                    DebugLog.debug("CleanMgr", "do clean:true");
                    CreativeStore.getInstance().clean();
                } else {
                    DebugLog.debug("CleanMgr", "do clean:false");
                }
            }
        };
    }

    public static boolean shouldClean() {
        DebugLog.debug("CleanMgr", "match()");
        // All four conditions must hold: screen off, both flags set, and HttpClientManager
        // reporting zero pending requests.
        if (screenOff && canClean
                && isCleanEnabled
                && HttpClientManager.countPending() == 0) {
            return true;
        }
        return false;
    }

    private static class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                Log.e("CleanMgr", "action is null:" + intent);
                return;
            }
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                screenOff = true;
                long lastTime = LockScreenSettings.getDataBox().getLong("mgz_clean_wp_time");
                long interval = LockScreenSettings.getDataBox().getLong("config_interval", cleanIntervalMs);
                long costTime = System.currentTimeMillis() - lastTime;
                // Example: with the default interval of 36,000,000 ms, a screen-off 11 hours after
                // the last clean passes, and the clean is posted to run 10 * 1000 = 10,000 ms
                // later.
                if (costTime > interval) {
                    cleanHandler.sendEmptyMessageDelayed(1, cleanDelaySeconds * 1000);
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                screenOff = false;
                // Cancels a clean still waiting in its delay so it does not run while the screen
                // is on.
                if (cleanHandler.hasMessages(1)) {
                    cleanHandler.removeMessages(1);
                }
            }
        }
    }
}
