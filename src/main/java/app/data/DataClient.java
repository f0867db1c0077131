package app.data;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.transsion.lockscreen.wps.online.bean.OnlineWpsParser;

import java.util.ArrayList;
import java.util.function.Consumer;

import app.connect.BaseServiceClient;
import app.log.DebugLog;

/**
 * The system UI's client of the app's MagazineService. Requests go as Messenger messages: track
 * events (what 101) and tasks (what 103) carry their bundle under "data_bundle"; the online
 * wallpaper list (what 10010) and the lock-screen widgets (what 10011) are answered with the
 * same what and a content URI of a JSON file the app wrote (its md5 first, then the JSON).
 * <p>
 * The client binds on connect and stays bound while a batch or a query is open; once the last
 * one is closed it unbinds after IDLE_UNBIND_MS, which leaves the service time to handle what it
 * was sent (the service drops its queue when it is destroyed).
 */
public class DataClient extends BaseServiceClient {
    private static final String TAG = "DataClient";
    private static final String SERVICE_PACKAGE = "com.transsion.magazineservice";
    private static final String SERVICE_CLASS = "com.transsion.magazineservice.service.MagazineService";
    private static final long IDLE_UNBIND_MS = 10_000L;

    private final ArrayList<DataCallback> callbacks = new ArrayList<>();
    private final ArrayList<Consumer<String>> wpsQueries = new ArrayList<>();
    private final ArrayList<WidgetsCallback> widgetsQueries = new ArrayList<>();
    private int openCount;
    private final Runnable idleUnbind = this::release;

    /**
     * Told once the client is connected (onReady), or that it can't connect (onFailed). Both run
     * on the thread that added the callback when it has a looper, else on the client's thread.
     */
    public abstract static class DataCallback {
        public abstract void onReady();

        public abstract void onFailed();
    }

    public interface WidgetsCallback {
        /**
         * json is null when the answer or its file can't be read.
         */
        void onWidgets(String json, int dynamicShowInterval);
    }

    public DataClient(Context context, HandlerThread thread) {
        super(context, TAG, thread);
    }

    /**
     * Keeps the present binding for the work that follows: a pending idle unbind is cancelled.
     */
    public void prepare() {
        getHandler().removeCallbacks(idleUnbind);
    }

    public void connect() {
        prepare();
        if (!bindService(SERVICE_PACKAGE, SERVICE_CLASS)) {
            runOnThread(this::failCallbacks);
        }
    }

    /**
     * Called back at once when connected or when the service can't be bound, otherwise when the
     * connection comes.
     */
    public void addCallback(DataCallback added) {
        DataCallback callback = onCallerThread(added);
        runOnThread(() -> {
            if (isConnected()) {
                callback.onReady();
            } else if (!isBound()) {
                callback.onFailed();
            } else {
                callbacks.add(callback);
            }
        });
    }

    private static DataCallback onCallerThread(DataCallback callback) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            return callback;
        }
        Handler caller = new Handler(looper);
        return new DataCallback() {
            @Override
            public void onReady() {
                caller.post(callback::onReady);
            }

            @Override
            public void onFailed() {
                caller.post(callback::onFailed);
            }
        };
    }

    public void beginBatch() {
        open();
    }

    public void endBatch() {
        close();
    }

    public void beginQuery() {
        open();
    }

    public void endQuery() {
        close();
    }

    /**
     * A track event: {event, ga_type, ga_data}.
     */
    public void send(Bundle event) {
        sendRequest(101, event);
    }

    /**
     * A task: {id_key, meta_key}.
     */
    public void sendTask(Bundle task) {
        sendRequest(103, task);
    }

    /**
     * Asks for the online wallpaper list; the callback gets its JSON, or null when it can't be
     * read.
     */
    public void queryOnlineWps(Consumer<String> callback) {
        runOnThread(() -> wpsQueries.add(callback));
        sendMessage(Message.obtain(null, 10010));
    }

    public void queryLockscreenWidgets(WidgetsCallback callback) {
        runOnThread(() -> widgetsQueries.add(callback));
        sendMessage(Message.obtain(null, 10011));
    }

    private void sendRequest(int what, Bundle bundle) {
        Message msg = Message.obtain(null, what);
        msg.getData().putBundle("data_bundle", bundle);
        sendMessage(msg);
    }

    private void open() {
        runOnThread(() -> {
            openCount++;
            getHandler().removeCallbacks(idleUnbind);
        });
    }

    private void close() {
        runOnThread(() -> {
            if (openCount > 0 && --openCount == 0) {
                getHandler().postDelayed(idleUnbind, IDLE_UNBIND_MS);
            }
        });
    }

    private void failCallbacks() {
        ArrayList<DataCallback> waiting = new ArrayList<>(callbacks);
        callbacks.clear();
        waiting.forEach(DataCallback::onFailed);
    }

    @Override
    protected void onConnected() {
        ArrayList<DataCallback> waiting = new ArrayList<>(callbacks);
        callbacks.clear();
        waiting.forEach(DataCallback::onReady);
    }

    /**
     * Queries whose answer can't come any more are dropped, and so are the holds they kept.
     */
    @Override
    protected void onDisconnected() {
        DebugLog.debug(TAG, "onDisconnected queries:" + wpsQueries.size() + "/" + widgetsQueries.size());
        wpsQueries.clear();
        widgetsQueries.clear();
        openCount = 0;
        getHandler().removeCallbacks(idleUnbind);
    }

    @Override
    protected void onServiceMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case 10010: {
                String json = readSharedJson(data.getString("online_wp_json_path"));
                ArrayList<Consumer<String>> waiting = new ArrayList<>(wpsQueries);
                wpsQueries.clear();
                waiting.forEach(callback -> callback.accept(json));
                break;
            }
            case 10011: {
                String json = readSharedJson(data.getString("lockscreen_widget_json_path"));
                int interval = data.getInt("lockscreen_dynamic_show_interval");
                ArrayList<WidgetsCallback> waiting = new ArrayList<>(widgetsQueries);
                widgetsQueries.clear();
                waiting.forEach(callback -> callback.onWidgets(json, interval));
                break;
            }
            default:
                DebugLog.debug(TAG, "unknown answer:" + msg.what);
                break;
        }
    }

    /**
     * Reads the file the URI names and checks its md5 prefix; null when any of it fails.
     */
    private String readSharedJson(String uri) {
        DebugLog.debug(TAG, "readSharedJson:" + uri);
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(uri), "r")) {
            return pfd == null ? null : OnlineWpsParser.loadOnlineWpsJson(uri, pfd.getFileDescriptor());
        } catch (Exception e) {
            DebugLog.error(TAG, "readSharedJson error:" + e);
            return null;
        }
    }
}
