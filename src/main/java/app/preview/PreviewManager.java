/*
 * Ties the preview client to broadcasts. init starts a dedicated HandlerThread, builds a
 * PreviewClient on it and registers a receiver that binds the preview service on the ACTIVE action
 * and releases the client on the INACTIVE action. release undoes init in the order unregister
 * receiver, release client, quit thread, then clears the fields, so a later init can start fresh.
 */
package app.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.log.DebugLog;
import magazine.MagazineManager;
import magazine.compat.ReceiverCompat;

public class PreviewManager {

    private final MagazineManager host;
    private PreviewClient client;
    private PreviewReceiver receiver;
    private HandlerThread thread;
    private Context context;

    private static class PreviewReceiver extends BroadcastReceiver {

        /**
         * Both the receiver and the manager hold this client, so a broadcast can bind or release
         * it many times during one init/release cycle.
         */
        private final PreviewClient client;

        public PreviewReceiver(PreviewClient client) {
            this.client = client;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.TimingRecord recording = DebugLog.startTiming("PreviewMgr#onReceive:" + intent.getAction());
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("com.transsion.magazineservice.PREVIEW_ACTION_ACTIVE")) {
                if (client != null) {
                    client.bindPreviewService();
                }
            } else if (action.equals("com.transsion.magazineservice.PREVIEW_ACTION_INACTIVE")) {
                if (client != null) {
                    client.release();
                }
            }
            DebugLog.endTiming(recording);
        }
    }

    public PreviewManager(MagazineManager host) {
        this.host = host;
    }

    /**
     * Always returns true; the receiver is registered only after the client it forwards to exists.
     */
    public boolean init(Context context, Handler handler) {
        DebugLog.debug("PreviewMgr", "init");
        this.context = context;
        thread = new HandlerThread("magazine_thread_preview");
        thread.start();
        client = new PreviewClient(context, thread, host, handler);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.transsion.magazineservice.PREVIEW_ACTION_ACTIVE");
        filter.addAction("com.transsion.magazineservice.PREVIEW_ACTION_INACTIVE");
        receiver = new PreviewReceiver(client);
        ReceiverCompat.registerReceiver(context, receiver, filter);
        return true;
    }

    public boolean release() {
        DebugLog.debug("PreviewMgr", "release");
        // The context check lets release run before init, or twice, without unregistering a
        // receiver that was never registered.
        if (this.context != null && receiver != null) {
            this.context.unregisterReceiver(receiver);
        }
        if (client != null) {
            client.release();
        }
        // quit() drops any messages still pending on the preview thread.
        if (thread != null && thread.isAlive()) {
            thread.quit();
        }
        receiver = null;
        thread = null;
        context = null;
        return true;
    }
}
