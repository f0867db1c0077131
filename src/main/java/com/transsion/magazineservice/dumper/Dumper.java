/*
 * Groups the helpers behind the dump service: a process-wide event dispatcher, a service base that
 * works through start intents on its own thread and stops after a quiet period, reflective access
 * to android.os.SystemProperties, and prefixed logging. sendEvent and registerListener share one
 * dispatcher created lazily under LOCK. Events are posted as Messages and delivered to every
 * listener of that name on the dispatcher's Looper, so delivery never happens inside the send
 * call. Listeners see only the event name through EventCallback.
 */
package com.transsion.magazineservice.dumper;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Dumper {

    private static final Object LOCK = new Object();

    /**
     * Created on first use by getDispatcher and shared by every sender and listener.
     */
    private static EventDispatcher dispatcher;

    public interface EventCallback {
        void onEvent(String event);
    }

    public interface EventDispatcher {
        interface EventListener {
            void onEvent(Object data);
        }

        EventDispatcher addListener(String event, EventListener l);

        boolean send(String event, Object data);
    }


    public static class DispatcherImpl implements EventDispatcher {

        private class EventHandler extends Handler {

            @Override
            public void handleMessage(Message msg) {
                String event = msg.getData().getString("event");
                // Messages for names with no listener are only logged. Each list is copy-on-write,
                // so a listener added during delivery does not disturb the loop.
                if (listeners.containsKey(event)) {
                    try {
                        Object data = msg.obj;
                        if (data == null) {
                            for (EventListener l : (List<EventListener>) listeners.get(event)) {
                                l.onEvent(null);
                            }
                        } else {
                            for (EventListener l : (List<EventListener>) listeners.get(event)) {
                                l.onEvent(data);
                            }
                        }
                    } catch (Exception e) {
                        // The catch wraps the whole loop, so a listener that throws stops delivery
                        // to the listeners after it for this message.
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "surprise! there is no " + event + " event listener");
                }
            }

        }

        private static final String TAG = "Dumper" + "$c";
        private Map listeners;
        private EventHandler handler;

        DispatcherImpl() {
            // Keyed by event name; each value is a CopyOnWriteArrayList of listeners.
            listeners = new ConcurrentHashMap();
            // Built with no Looper argument, so it binds to the Looper of the thread that first
            // creates the dispatcher; a thread without a Looper makes construction throw.
            handler = new EventHandler();
        }

        @Override
        public boolean send(String event, Object data) {
            // The event name travels in the Bundle and the payload in obj; null data leaves obj
            // unset.
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("event", event);
            msg.setData(bundle);
            if (data != null) {
                msg.obj = data;
            }
            // False when the Looper has quit and the message could not be queued.
            return handler.sendMessage(msg);
        }

        public EventDispatcher addListener(String event, EventListener l) {
            return registerListener(event, l);
        }

        public EventDispatcher registerListener(String event, EventListener l) {
            // putIfAbsent keeps the first list if two threads register the same name at once, so
            // no listener lands in a list that is then replaced.
            if (!listeners.containsKey(event)) {
                ((ConcurrentHashMap) listeners).putIfAbsent(event, new CopyOnWriteArrayList());
            }
            ((List) listeners.get(event)).add(l);
            return this;
        }

    }

    /**
     * Handles each start intent in turn on a private HandlerThread; message 1 runs onHandleIntent
     * and message 2 stops the service. Each handled intent pushes the stop back by STOP_DELAY_MS,
     * so the service stays alive while requests keep arriving.
     */
    public static abstract class DeferDeathService extends Service {

        private static long STOP_DELAY_MS;
        private static boolean DEBUG;

        private final class WorkHandler extends Handler {

            WorkHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Keeps the newest start id; stopSelf(int) stops the service only if no
                        // later start has arrived since.
                        startId = msg.arg1;
                        try {
                            // An exception from the subclass is printed and the stop timer is
                            // still rearmed.
                            onHandleIntent((Intent) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only one stop is ever pending: intents at minute 0 and minute 2 cancel
                        // the first stop and leave one at minute 7.
                        if (hasMessages(2)) {
                            removeMessages(2);
                        }
                        sendEmptyMessageDelayed(2, STOP_DELAY_MS);
                        break;
                    case 2:
                        if (DeferDeathService.DEBUG) {
                            Log.d("DeferDeathService", "stopSelf - stop id:" + startId);
                        }
                        stopSelf(startId);
                        break;
                    default:
                        break;
                }
            }

        }

        private int startId;
        private String name;
        private volatile Looper looper;
        private volatile WorkHandler workHandler;
        private boolean redeliver;

        static {
            // 5 * 60 * 1000 = 300000 ms, five idle minutes before stopping.
            STOP_DELAY_MS = 5 * 60 * 1000;
            DEBUG = false;
        }

        public DeferDeathService(String name) {
            startId = 0;
            this.name = name;
        }

        protected abstract void onHandleIntent(Intent intent);

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // onCreate runs before any onStartCommand, so workHandler is ready when onStart posts
            // to it.
            HandlerThread thread = new HandlerThread("DeferDeathService[" + name + "]");
            thread.start();
            looper = thread.getLooper();
            workHandler = new WorkHandler(looper);
            if (DEBUG) {
                Log.d("DeferDeathService", "onCreate");
            }
        }

        @Override
        public void onDestroy() {
            if (DEBUG) {
                Log.d("DeferDeathService", "onDestroy");
            }
            // Ends the worker thread; queued intents and a pending stop are dropped.
            looper.quit();
        }

        public void onStart(Intent intent, int startId) {
            Message msg = workHandler.obtainMessage(1);
            msg.arg1 = startId;
            msg.obj = intent;
            workHandler.sendMessage(msg);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (DEBUG) {
                Log.d("DeferDeathService", "onStartCommand - start id:" + startId);
            }
            onStart(intent, startId);
            // 3 and 2 are START_REDELIVER_INTENT and START_NOT_STICKY; redeliver is private and
            // only read here, so 2 is returned.
            return redeliver ? 3 : 2;
        }
    }

    public static abstract class SystemProperties {

        private static Method getMethod;
        private static Method setMethod;
        private static Method getBooleanMethod;

        /**
         * Returns def on any failure, including getMethod left null when the class or method was
         * not found.
         */
        public static String get(String key, String def) {
            try {
                return (String) getMethod.invoke(null, key, def);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return def;
        }

        /**
         * Same fallback to def as get; getBooleanMethod is matched by name only.
         */
        public static boolean getBoolean(String key, boolean def) {
            try {
                return (Boolean) getBooleanMethod.invoke(null, key, def);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return def;
        }

        static {
            // get is matched by name and by the two-argument form (key, default) called below:
            // getMethods lists the overloads in no fixed order.
            try {
                Method[] methods = Class.forName("android.os.SystemProperties").getMethods();
                for (Method m : methods) {
                    String methodName = m.getName();
                    if (methodName.equals("get") && m.getParameterCount() == 2) {
                        getMethod = m;
                    } else if (methodName.equals("set")) {
                        setMethod = m;
                    } else if (methodName.equals("getBoolean")) {
                        getBooleanMethod = m;
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    public static abstract class DumperLog {

        private static String PREFIX = "Dumper# ";

        /**
         * A null or empty tag throws IllegalArgumentException instead of logging.
         */
        public static void logDebug(String tag, String msg) {
            if (TextUtils.isEmpty(tag)) {
                throw new IllegalArgumentException("log tag is empty.");
            }
            Log.d(tag, (new StringBuilder()).append(PREFIX).append(msg).toString());
        }

        public static void logError(String tag, String message) {
            if (TextUtils.isEmpty(tag)) {
                throw new IllegalArgumentException("log tag is empty.");
            }
            Log.e(tag, (new StringBuilder()).append(PREFIX).append(message).toString());
        }

    }

    /**
     * Sends with no payload, so listeners receive null data.
     */
    public static boolean sendEvent(String event) {
        return getDispatcher().send(event, null);
    }

    /**
     * LOCK ensures only one dispatcher is created even when the first calls come from several
     * threads.
     */
    private static EventDispatcher getDispatcher() {
        synchronized (LOCK) {
            if (dispatcher == null) {
                dispatcher = new DispatcherImpl();
            }
            return dispatcher;
        }
    }

    public static void registerListener(final String event, final EventCallback callback) {
        getDispatcher().addListener(event, new EventDispatcher.EventListener() {
            public void onEvent(Object data) {
                // The cast passes for null; a non-Bundle payload throws ClassCastException, which
                // handleMessage catches.
                onBundle((Bundle) data);
            }

            public void onBundle(Bundle bundle) {
                // The callback gets only the event name registered here; the Bundle is ignored.
                callback.onEvent(event);
            }

        });
    }

}
