/*
 * Singleton that delivers intents through a Handler rather than sending them from the caller's
 * stack. sendLocalBroadcast and sendGlobalBroadcast post a message tagged 1 or 2, and
 * DispatchHandler sends the intent in-app through LocalBroadcastManager or system-wide through the
 * application context. Creating the instance also registers a static receiver for screen on and
 * off, which passes each screen intent back through sendLocalBroadcast. Receivers added with
 * registerLocalReceiver can therefore see screen events. init only forces that creation early.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.log.DebugLog;
import app.utils2.AppUtils;
import magazine.compat.ReceiverCompat;

public class BroadcastDispatcher {
    private static BroadcastReceiver screenReceiver = new ScreenReceiver();
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a half-built instance.
     */
    private static volatile BroadcastDispatcher instance = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance, so every
     * dispatch runs on the thread that first called getInstance or init.
     */
    private Handler handler = new DispatchHandler();

    // what 1: local broadcast, what 2: system-wide broadcast
    private static class DispatchHandler extends Handler {
        private DispatchHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other what value is ignored.
            int i = msg.what;
            if (i == 1) {
                LocalBroadcastManager.getInstance(AppUtils.getAppContext()).sendBroadcast((Intent) msg.obj);
            } else if (i != 2) {
            } else {
                AppUtils.getAppContext().sendBroadcast((Intent) msg.obj);
            }
        }
    }

    // forwards screen on/off events as local broadcasts
    private static class ScreenReceiver extends BroadcastReceiver {
        private ScreenReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.TimingRecord timingRecord = DebugLog.startTiming("onReceive:" + intent.getAction());
            // Receiving a screen event before init still works, because getInstance builds the
            // dispatcher on first use.
            BroadcastDispatcher.getInstance().sendLocalBroadcast(intent);
            DebugLog.endTiming(timingRecord);
        }
    }

    private BroadcastDispatcher() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // The receiver is a static field, so it is registered once with the application context
        // and stays registered as long as the singleton lives.
        ReceiverCompat.registerReceiver(AppUtils.getAppContext(), screenReceiver, intentFilter);
    }

    public static void init() {
        DebugLog.debug("BcDispatcher", "init()");
        getInstance();
    }

    public void registerLocalReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(AppUtils.getAppContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    public static BroadcastDispatcher getInstance() {
        // The first check avoids locking once the instance exists, and the second check inside the
        // lock stops two racing threads from each building and registering one.
        if (instance == null) {
            synchronized (BroadcastDispatcher.class) {
                if (instance == null) {
                    instance = new BroadcastDispatcher();
                }
            }
        }
        return instance;
    }

    public void sendGlobalBroadcast(Intent intent) {
        if (intent == null) {
            Log.e("BcDispatcher", "sendLocalBroadcast intent is null.");
        } else {
            // Null intents are rejected here, so the handler never casts a null obj.
            this.handler.obtainMessage(2, intent).sendToTarget();
        }
    }

    public void sendLocalBroadcast(Intent intent) {
        if (intent == null) {
            Log.e("BcDispatcher", "sendLocalBroadcast intent is null.");
        } else {
            this.handler.obtainMessage(1, intent).sendToTarget();
        }
    }
}
