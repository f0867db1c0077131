/*
 * Provides shared executors: mainThreadExecutor posts work through a Handler on the main looper.
 * backgroundExecutor is a pool whose core and maximum size both equal the processor count. It is
 * fed by an unbounded queue, so extra tasks wait rather than add threads. Pool threads come from
 * NamedThreadFactory and are named mgz-thread-1, mgz-thread-2 and so on.
 */
package app.util2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.log.DebugLog;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池工具类，统一创建线程，统一命名方式
 */
public abstract class ThreadPoolUtil {

    private static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    private static final ThreadFactory threadFactory = new NamedThreadFactory("mgz");

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Executor mainThreadExecutor = mainHandler::post;
    public static final Executor backgroundExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), threadFactory);

    // 自定义的ThreadFactory，统一线程命名
    private static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber;
        private final String namePrefix;

        public NamedThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix + "-thread-";
            threadNumber = new AtomicInteger(1);
        }

        @Override
        public Thread newThread(Runnable r) {
            String name = namePrefix + threadNumber.getAndIncrement();
            DebugLog.debug("ThreadPoolUtil", "newThread:" + name);
            Thread thread = new Thread(r, name);
            try {
                // A new Thread inherits priority and daemon status from the thread that creates
                // it, so both are reset here to normal priority and non-daemon.
                if (thread.getPriority() != Thread.NORM_PRIORITY)
                    thread.setPriority(Thread.NORM_PRIORITY);

                if (thread.isDaemon())
                    thread.setDaemon(false);
            } catch (Throwable e) {
                Log.d("ThreadPoolUtil", "newThread:" + e);
            }
            return thread;
        }
    }
}
