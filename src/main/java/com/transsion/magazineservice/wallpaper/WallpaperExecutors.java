package com.transsion.magazineservice.wallpaper;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import app.magazine.HandlerExecutor;
import app.util2.ThreadPoolUtil;

/**
 * The app's shared threads. Short background tasks share one pool; disk reads and writes run one
 * after another on a single thread so that they keep their order; callbacks and the wallpaper
 * store's work run on the main thread; delayed and cancellable work runs on handler threads.
 */
public abstract class WallpaperExecutors {

    /**
     * A handler thread that also takes delayed and cancellable tasks.
     */
    public static class DelayedExecutor extends HandlerExecutor {

        DelayedExecutor(String name) {
            super(startThread(name));
        }

        public void post(Runnable command) {
            execute(command);
        }

        public void executeDelayed(long delay, Runnable command) {
            postDelayed(delay, command);
        }

        public void cancel(Runnable command) {
            removeCallback(command);
        }
    }

    /**
     * Disk work, in order, on one thread.
     */
    public static abstract class SingleIO {

        public static void execute(Runnable command) {
            IO_EXECUTOR.execute(command);
        }
    }

    public static final HandlerThread backgroundThread = startThread("mgz-background");
    public static final HandlerThread workerThread = startThread("mgz-worker");
    public static final Handler workerHandler = new Handler(workerThread.getLooper());

    public static final Handler mainHandler = ThreadPoolUtil.mainHandler;
    public static final Handler handler = new Handler(backgroundThread.getLooper());

    public static final ThreadPoolExecutor executor = (ThreadPoolExecutor) ThreadPoolUtil.backgroundExecutor;
    public static final Executor EXECUTOR = executor;
    public static final Executor background = executor;
    public static final Executor eventExecutor = executor;
    public static final Executor PRELOAD_EXECUTOR = executor;

    public static final DelayedExecutor IO_EXECUTOR = new DelayedExecutor("mgz-io");
    public static final Executor IO = IO_EXECUTOR;
    public static final Executor io = IO_EXECUTOR;
    public static final Executor ioExecutor = IO_EXECUTOR;
    public static final Executor LOAD_EXECUTOR = IO_EXECUTOR;
    public static final Executor SAVE_EXECUTOR = IO_EXECUTOR;

    public static final DelayedExecutor backgroundExecutor = new DelayedExecutor("mgz-scheduler");
    public static final DelayedExecutor scheduler = backgroundExecutor;
    public static final DelayedExecutor computeExecutor = new DelayedExecutor("mgz-compute");

    /**
     * The wallpaper store's work runs on the main thread: its state changes one after another there,
     * and the screens it hands wallpapers to get them on the thread that may touch their views.
     */
    public static final Executor taskExecutor = ThreadPoolUtil.mainThreadExecutor;
    public static final Executor callbackExecutor = ThreadPoolUtil.mainThreadExecutor;
    public static final Executor resultExecutor = ThreadPoolUtil.mainThreadExecutor;

    private static HandlerThread startThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread;
    }
}
