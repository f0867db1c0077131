/*
 * Rejects a click arriving less than 400 ms after the last accepted one.
 */
package app.util;

import android.os.SystemClock;

import app.log.DebugLog;

public abstract class ClickUtil {
    private static long lastClickTime;

    //判断两次点击的间隔，如果小于400ms，则认为是快速点击
    public static boolean isFastClick() {
        long currentClickTime = SystemClock.elapsedRealtime();
        long timeGap = currentClickTime - lastClickTime;
        // A rejected click leaves lastClickTime unchanged, so the window always counts from the
        // last accepted click. The first call sees a gap equal to uptime and passes.
        if (0 < timeGap && timeGap < 400) {
            DebugLog.debug("ClickUtil", "too fast");
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }
}
