package core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.function.BiConsumer;

/**
 * Main-thread handler that passes each message to a static callback together with its owner. It
 * holds the owner weakly, so queued messages don't keep it alive; once the owner is gone they are
 * dropped.
 */
public class CallbackHandler extends Handler {
    private final WeakReference<Object> owner;
    private final BiConsumer<Object, Message> callback;

    @SuppressWarnings("unchecked")
    public <T> CallbackHandler(T owner, BiConsumer<T, Message> callback) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
        this.callback = (BiConsumer<Object, Message>) callback;
    }

    @Override
    public void handleMessage(Message msg) {
        Object t = owner.get();
        if (t != null) {
            callback.accept(t, msg);
        }
    }
}
