/*
 * Lazily creates one background-priority HandlerThread and hands out a Handler on its looper.
 * getHandler holds the class lock, so concurrent first calls start only one thread, and the thread
 * is never quit.
 */
package app.magazine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class BroadcastThread extends HandlerThread {
    private static Handler handler;
    private static BroadcastThread instance;

    private BroadcastThread() {
        super("magazine_broadcast_thread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    private static void ensureStarted() {
        if (instance == null) {
            instance = new BroadcastThread();
            instance.start();
            handler = new Handler(instance.getLooper());
        }
    }

    public static Handler getHandler() {
        synchronized (BroadcastThread.class) {
            ensureStarted();
            return handler;
        }
    }
}
