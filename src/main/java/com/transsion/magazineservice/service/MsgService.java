/*
 * Base class for a bound service that receives Messenger messages. onCreate takes the looper of a
 * named WorkHandlerThread, wraps it in a MsgHandler and exposes a Messenger over it through
 * onBind. Each incoming message is passed to the subclass's handleRequest on that thread, together
 * with the sender's replyTo, and replies go back through sendReply. onInit and onRelease bracket
 * the service's life, and exceptions from them and from handleRequest are printed and swallowed.
 */
package com.transsion.magazineservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import app.utils.WorkHandlerThread;

/**
 * @note 用于简化复用Messenger建立通信过程，使用前必须在AndroidManifest中注册为Service
 * 1 实现handleRequest来处理对应消息
 *
 */
public abstract class MsgService extends Service {
    private static final String TAG = "MsgService";
    private static boolean DEBUG = false;
    // 该Service的名称
    private String serviceName;
    private String workThreadName = null;
    private Messenger messenger;

    // 为该Service创建一条线程
    private volatile Looper looper;

    // 自定义的Handler，内部封装将收到的msg分发给handleRequest()接口处理
    private MsgHandler handler;

    /**
     * The name is only stored; with this constructor the work thread defaults to
     * "WORK_THREAD_CREATIVE".
     */
    public MsgService(String threadName) {
        this.serviceName = threadName;
    }

    public MsgService(String threadName, String workThreadName) {
        this.serviceName = threadName;
        this.workThreadName = workThreadName;
    }

    // 必须实现的方法，Service创建时调用
    protected abstract void onInit();

    // 必须实现的方法，Service销毁时调用
    protected abstract void onRelease();

    // 必须实现的方法，用于处理收到的消息
    // @param replyTo 对方的信使，用于向对方发送消息，可能为null
    protected abstract void handleRequest(Messenger replyTo, Message msg);

    // 用于向指定Messager返回一个消息
    public boolean sendReply(Messenger messenger, Message msg) {
        // Returns false instead of throwing, both for null input and when send fails, for example
        // because the receiving process has died.
        if (messenger == null || msg == null) {
            Log.e(TAG, "messenger or msg is null.");
            return false;
        }
        try {
            messenger.send(msg);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null before onCreate has run or after onDestroy has cleared it.
        if (messenger == null) {
            return null;
        }
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化工作线程
        String threadName = this.workThreadName == null ? "WORK_THREAD_CREATIVE" : this.workThreadName;
        // 开一条线程给当前Service
        looper = WorkHandlerThread.getThread(threadName).getLooper();
        // 初始化消息处理
        handler = new MsgHandler(looper);
        // 初始化Messenger信使
        messenger = new Messenger(handler);
        if (DEBUG) {
            Log.d(TAG, "onCreate");
        }
        try {
            // onInit runs after the messenger exists, so a failing onInit leaves the service
            // bindable.
            onInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (DEBUG) {
            Log.d(TAG, "onDestroy");
        }
        try {
            onRelease();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 清空所有消息
        handler.removeCallbacksAndMessages(null);
        // 清空对象
        handler = null;
        looper = null;
        messenger = null;
    }

    // 自定义的Handler，内部封装将收到的msg分发给handleRequest接口处理
    public final class MsgHandler extends Handler {
        MsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // replyTo may be null when the sender did not set it; any exception is printed, so one
            // bad message does not stop later ones.
            try {
                // 用户自定义的消息处理
                handleRequest(msg.replyTo, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
