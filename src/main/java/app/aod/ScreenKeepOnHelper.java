/*
 * Keeps a window's screen on and clears FLAG_KEEP_SCREEN_ON after timeoutMillis through a
 * main-looper handler. start adds the flag and schedules the clear, resetTimer first cancels any
 * pending clear, and stop cancels it and clears at once. With a null window, every call only
 * touches the handler.
 */
package app.aod;

import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import app.log.DebugLog;

/**
 * @Description: 屏幕保持常亮与定时取消的公共工具类
 */
public class ScreenKeepOnHelper {

    private final Window window;
    private final Handler handler;
    private final Runnable hideRunnable;
    private final long timeoutMillis;

    private final String logTag; // 日志 TAG

    public ScreenKeepOnHelper(Window window, long timeoutMillis, String logTag) {
        this.window = window;
        this.timeoutMillis = timeoutMillis;
        this.logTag = logTag;
        // The main looper makes the delayed clear run on the UI thread, whichever thread called
        // start or resetTimer.
        this.handler = new Handler(Looper.getMainLooper());
        this.hideRunnable = this::clearKeepOn;
    }

    private void clearKeepOn() {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            DebugLog.debug(logTag, "ScreenKeepOnHelper clear");
        }
    }

    public void resetTimer() {
        // Removing first leaves at most one pending clear. start does not remove, so calling it
        // twice queues the clear twice.
        handler.removeCallbacks(hideRunnable);
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            handler.postDelayed(hideRunnable, timeoutMillis);
            DebugLog.debug(logTag, "ScreenKeepOnHelper reset");
        }
    }

    public void start() {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            handler.postDelayed(hideRunnable, timeoutMillis);
            DebugLog.debug(logTag, "ScreenKeepOnHelper start");
        }
    }

    public void stop() {
        handler.removeCallbacks(hideRunnable);
        clearKeepOn();
    }
}
