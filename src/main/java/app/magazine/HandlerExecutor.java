/*
 * Runs Runnables on one HandlerThread's looper. Commands posted here execute in order on that
 * thread, and pending ones can be delayed, checked or cancelled by reference.
 */
package app.magazine;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

public class HandlerExecutor implements Executor {

    private final Handler handler;

    /**
     * The thread must already be started, because HandlerThread.getLooper() returns null for a
     * thread that is not alive.
     */
    public HandlerExecutor(HandlerThread handlerThread) {
        this.handler = new Handler(handlerThread.getLooper());
    }

    public void postDelayed(long delay, Runnable command) {
        handler.postDelayed(command, delay);
    }

    public boolean hasCallbacks(Runnable r) {
        return handler.hasCallbacks(r);
    }

    public void removeAllCallbacks() {
        // A null token makes the Handler drop every pending callback and message, not only those
        // posted through execute.
        handler.removeCallbacksAndMessages(null);
    }

    public void removeCallback(Runnable command) {
        handler.removeCallbacks(command);
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
