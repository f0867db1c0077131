package app.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

import app.log.DebugLog;

/**
 * Messenger client of one of the app's bound services (the app's MsgService side). The service's
 * answers and the callbacks below run on the given thread. Every message carries this client's
 * messenger as replyTo; messages sent before the service is connected wait and go out, in order,
 * once it is.
 */
public abstract class BaseServiceClient {
    protected final Context context;
    protected final String tag;
    private final HandlerThread thread;
    private Handler handler;
    private Messenger replyMessenger;
    private Messenger service;
    private boolean bound;
    private final ArrayList<Message> pending = new ArrayList<>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            runOnThread(() -> onBinderConnected(binder));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays; the system connects again when the service is back.
            runOnThread(() -> onBinderLost(false));
        }

        @Override
        public void onBindingDied(ComponentName name) {
            runOnThread(() -> onBinderLost(true));
        }

        @Override
        public void onNullBinding(ComponentName name) {
            runOnThread(() -> onBinderLost(true));
        }
    };

    protected BaseServiceClient(Context context, String tag, HandlerThread thread) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        this.tag = tag;
        this.thread = thread;
    }

    protected abstract void onConnected();

    protected abstract void onDisconnected();

    protected abstract void onServiceMessage(Message msg);

    /**
     * The handler is made on first use, so the thread may be started after this client is built.
     */
    protected synchronized Handler getHandler() {
        if (handler == null) {
            Looper looper = thread.getLooper();
            handler = new Handler(looper);
            replyMessenger = new Messenger(new Handler(looper, msg -> {
                onServiceMessage(msg);
                return true;
            }));
        }
        return handler;
    }

    protected void runOnThread(Runnable r) {
        Handler h = getHandler();
        if (Looper.myLooper() == h.getLooper()) {
            r.run();
        } else {
            h.post(r);
        }
    }

    public synchronized boolean isConnected() {
        return service != null;
    }

    protected synchronized boolean isBound() {
        return bound;
    }

    /**
     * Binds the service by its package and class name; a client already bound stays as it is.
     * Returns false when the service can't be bound.
     */
    protected boolean bindService(String pkg, String cls) {
        getHandler();
        synchronized (this) {
            if (bound) {
                return true;
            }
            Intent intent = new Intent().setClassName(pkg, cls);
            try {
                bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                DebugLog.error(tag, "bindService " + cls + " error:" + e);
            }
            if (!bound) {
                // A failed bind still leaves the connection with the system until it is unbound.
                unbindQuietly();
            }
            DebugLog.debug(tag, "bindService " + cls + " bound:" + bound);
            return bound;
        }
    }

    /**
     * Sends now when connected, otherwise keeps the message for the connection.
     */
    protected void sendMessage(Message msg) {
        getHandler();
        Messenger target;
        synchronized (this) {
            msg.replyTo = replyMessenger;
            if (service == null) {
                pending.add(msg);
                return;
            }
            target = service;
        }
        deliver(target, msg);
    }

    /**
     * Unbinds at once and drops the messages still waiting; a later bindService binds afresh.
     */
    public void release() {
        boolean wasConnected;
        synchronized (this) {
            if (!bound) {
                return;
            }
            bound = false;
            unbindQuietly();
            wasConnected = service != null;
            service = null;
            pending.clear();
        }
        DebugLog.debug(tag, "release");
        if (wasConnected) {
            runOnThread(this::onDisconnected);
        }
    }

    private void deliver(Messenger target, Message msg) {
        try {
            target.send(msg);
        } catch (RemoteException e) {
            DebugLog.error(tag, "send " + msg.what + " error:" + e);
        }
    }

    private void onBinderConnected(IBinder binder) {
        Messenger target;
        ArrayList<Message> waiting;
        synchronized (this) {
            if (!bound) {
                return;
            }
            target = new Messenger(binder);
            waiting = new ArrayList<>(pending);
            pending.clear();
            waiting.forEach(msg -> deliver(target, msg));
            service = target;
        }
        DebugLog.debug(tag, "connected, pending:" + waiting.size());
        onConnected();
    }

    private void onBinderLost(boolean unbind) {
        synchronized (this) {
            service = null;
            if (unbind && bound) {
                bound = false;
                unbindQuietly();
            }
        }
        DebugLog.debug(tag, "disconnected unbind:" + unbind);
        onDisconnected();
    }

    private void unbindQuietly() {
        try {
            context.unbindService(connection);
        } catch (Exception e) {
            DebugLog.debug(tag, "unbindService:" + e);
        }
    }
}
