/*
 * Process-wide scheduler that turns timer ticks, screen-on and connectivity broadcasts, and direct
 * calls into sync requests on OnlineSyncUtil. init stores the context, registers the broadcast
 * receiver and starts the timer; the timer's start callback sends the app-init pair of requests
 * and its periodic callback sends the regular pair. Each request is either handed to
 * TaskSchedulerWork, when slim_network_enhance_enabled is on and submitTask accepts it, or goes
 * through a network check on the background executor and is dispatched by RequestTag on the
 * callback executor.
 */
package com.transsion.magazineservice.creative;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import app.log.DebugLog;
import app.util.TaskTimer;
import app.utils.LockScreenSettings;
import app.utils.NetworkUtil;
import app.utils2.AppUtils;
import magazine.compat.ReceiverCompat;

import com.transsion.magazineservice.wallpaper.WallpaperExecutors;
import com.transsion.magazineservice.work.TaskSchedulerWork;

import java.util.concurrent.CompletableFuture;

/**
 * 任务调度器，主要负责
 * 1.应用初始化，获取配置
 * 2.亮屏/网络变化时更新配置
 * 3.定时任务
 * 所有的任务通过异步获取网络状态，如果有网络就启动同步任务
 */
public class TaskScheduler {
    /**
     * Set lazily by getInstance and read directly by ScreenStatusReceiver.
     */
    private static TaskScheduler instance;
    private final TaskTimer timer;
    private Context context;

    public TaskScheduler() {
        // onStarted sends the APP_INIT variants, and onTimer sends CONFIG_BEAN and INTERVAL, the
        // same pair that ScreenStatusReceiver sends.
        timer = new TaskTimer(new TaskTimer.Callback() {
            @Override
            public void onStarted() {
                DebugLog.debug("TaskScheduler", "Timer onStarted");
                requestTask(RequestTag.TAG_REQUEST_CONFIG_APP_INIT);
                requestTask(RequestTag.TAG_REQUEST_INTERVAL_APP_INIT);
            }

            @Override
            public void onTimer() {
                DebugLog.debug("TaskScheduler", "Timer onTimer");
                requestTask(RequestTag.TAG_REQUEST_CONFIG_BEAN);
                requestTask(RequestTag.TAG_REQUEST_INTERVAL);
            }

            @Override
            public void onStopped() {

            }
        });
    }

    public static TaskScheduler getInstance() {
        // Creation and read happen under the class lock, so concurrent first calls still share one
        // instance.
        synchronized (TaskScheduler.class) {
            if (instance == null) {
                instance = new TaskScheduler();
            }
            return instance;
        }
    }

    /**
     * 判断网络是否连接
     */
    private static Boolean isNetworkConnected() {
        return NetworkUtil.isNetworkConnected(AppUtils.getAppContext());
    }

    /**
     * Runs on the callback executor with the result of the network check; a throwable from that
     * check ends the task after a log line. With a network, CONFIG_BEAN is the only tag that asks
     * for both config and bean. Without one, only the two interval tags are reported as failed and
     * every other tag is dropped.
     */
    private static void handleTaskResult(RequestTag tag, Boolean aBoolean, Throwable throwable) {
        if (throwable != null) {
            DebugLog.debug("TaskScheduler", "requestTask:catch last step exception");
            return;
        }

        DebugLog.debug("TaskScheduler", "doTask:" + tag + " net connected:" + aBoolean);

        if (aBoolean) {
            switch (tag) {
                case TAG_REQUEST_CONFIG_APP_INIT:
                    OnlineSyncUtil.getInstance().requestConfig("taskScheduleSdkInitTag");
                    break;
                case TAG_REQUEST_CONFIG_BEAN:
                    OnlineSyncUtil.getInstance().requestConfig("taskScheduleSdkTag");
                    OnlineSyncUtil.getInstance().requestBean("taskScheduleSdkTag");
                    break;
                case TAG_REQUEST_CONFIG:
                    OnlineSyncUtil.getInstance().requestConfig("taskScheduleSdkTag");
                    break;
                case TAG_REQUEST_BEAN:
                    OnlineSyncUtil.getInstance().requestBean("taskScheduleSdkTag");
                    break;
                case TAG_REQUEST_BEAN_NOW:
                    // Unlike the other bean requests, this one passes the enum name itself as the
                    // caller tag.
                    OnlineSyncUtil.getInstance().requestBean(RequestTag.TAG_REQUEST_BEAN_NOW.name());
                    break;
                case TAG_REQUEST_BEAN_NOW_FOR_SLIDE:
                    OnlineSyncUtil.getInstance().requestBean("MgzWallpaperActivitySLIDE");
                    break;
                case TAG_REQUEST_INTERVAL:
                    OnlineSyncUtil.getInstance().requestInterval(false);
                    break;
                case TAG_REQUEST_INTERVAL_APP_INIT:
                    OnlineSyncUtil.getInstance().requestInterval(true);
                    break;
                default:
                    break;
            }
        } else {
            if (tag == RequestTag.TAG_REQUEST_INTERVAL || tag == RequestTag.TAG_REQUEST_INTERVAL_APP_INIT) {
                DebugLog.debug("TaskScheduler", "no network dealIntervalFail");
                OnlineSyncUtil.getInstance().onIntervalRequestFailed();
            }
        }
    }

    private void registerScreenStatusReceiver() {
        DebugLog.debug("TaskScheduler", "registerScreenStatusReceiver");
        ScreenStatusReceiver screenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Uses the context stored by init, which is why init assigns it before calling this
        // method.
        ReceiverCompat.registerReceiver(context, screenStatusReceiver, intentFilter);
    }

    private void startTimer() {
        DebugLog.debug("TaskScheduler", "start Timer");
        // Passes a period of 300 * 1000 = 300000 ms and a 2000 ms start delay to TaskTimer.
        timer.setInterval(300 * 1000L);
        timer.start(2000L);
    }

    public void requestTask(RequestTag tag) {
        // The flag defaults to false; when submitTask returns false, the request falls back to the
        // same async path used when the flag is off.
        if (LockScreenSettings.getDataBox().getBoolean("slim_network_enhance_enabled", false)) {
            if (!TaskSchedulerWork.submitTask(tag, context)) {
                runTaskAsync(tag);
            }
        } else {
            runTaskAsync(tag);
        }
    }

    public void init(Context context) {
        DebugLog.debug("TaskScheduler", "init");
        this.context = context;
        registerScreenStatusReceiver();
        startTimer();
    }

    /**
     * The connectivity query runs on the background executor, not on the calling thread, and its
     * result or exception is handled on the callback executor.
     */
    public void runTaskAsync(RequestTag tag) {
        CompletableFuture
                .supplyAsync(TaskScheduler::isNetworkConnected, WallpaperExecutors.backgroundExecutor)
                .whenCompleteAsync((aBoolean, throwable) -> {
                    handleTaskResult(tag, aBoolean, throwable);
                }, WallpaperExecutors.callbackExecutor);
    }

    public enum RequestTag {
        TAG_REQUEST_BEAN_NOW_FOR_SLIDE,
        TAG_REQUEST_BEAN_NOW,
        TAG_REQUEST_BEAN,
        TAG_REQUEST_CONFIG,
        TAG_REQUEST_INTERVAL,
        TAG_REQUEST_INTERVAL_APP_INIT,
        TAG_REQUEST_CONFIG_BEAN,
        TAG_REQUEST_CONFIG_APP_INIT

    }

    /**
     * Static nested receiver with no scheduler reference of its own, so it reaches the scheduler
     * through the static instance field.
     */
    static class ScreenStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(Intent.ACTION_SCREEN_ON, intent.getAction())
                    || TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
                DebugLog.debug("TaskScheduler", "onReceive");
                instance.requestTask(RequestTag.TAG_REQUEST_CONFIG_BEAN);
                instance.requestTask(RequestTag.TAG_REQUEST_INTERVAL);
            }
        }
    }

}
