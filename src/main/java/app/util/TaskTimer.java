package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer on the main looper: onStarted fires once after the start delay, then onTimer
 * every interval.
 */
public class TaskTimer {

    public interface Callback {
        void onStarted();

        void onTimer();

        void onStopped();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private long interval;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            callback.onTimer();
            handler.postDelayed(this, interval);
        }
    };

    private final Runnable first = new Runnable() {
        @Override
        public void run() {
            callback.onStarted();
            handler.postDelayed(tick, interval);
        }
    };

    public TaskTimer(Callback callback) {
        this.callback = callback;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * A second start while running does nothing.
     */
    public void start(long delay) {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(first, delay);
    }
}
