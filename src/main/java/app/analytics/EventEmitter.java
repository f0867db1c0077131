/*
 * Queues analytics events and forwards them in batches to a DataClient obtained from the
 * MagazineManager. The public track methods wrap the name, a type flag (0 for standard, 1 for
 * custom) and the data in a Bundle, then post it to a Handler, so dispatch runs on that Handler's
 * thread. There each event joins the pendingEvents list, which is flushed inside one batch when
 * the client reports ready. Events stay queued while no client is available.
 */
package app.analytics;

import android.os.Bundle;
import android.os.Handler;

import app.data.DataClient;

import java.util.ArrayList;

import magazine.MagazineManager;

import app.log.DebugLog;

public class EventEmitter {
    private final Handler handler;
    /**
     * Shared with the ready callback, and emptied after each flush or when the size cap is
     * exceeded.
     */
    private final ArrayList<Bundle> pendingEvents;
    private final MagazineManager provider;

    public EventEmitter(MagazineManager provider) {
        this.pendingEvents = new ArrayList<>();
        this.provider = provider;
        // Created with no Looper argument, so it binds to the Looper of the thread that constructs
        // the emitter.
        this.handler = new Handler();
    }

    private void handleTrackEvent(Bundle event) {
        // Drop everything once the backlog grows past 1000 events
        if (this.pendingEvents.size() > 1000) {
            // The incoming event is discarded as well; it is not added after the clear.
            this.pendingEvents.clear();
        } else {
            this.pendingEvents.add(event);
            DataClient dataClient = this.provider.getModel();
            if (dataClient != null) {
                dataClient.connect();
                dataClient.addCallback(new DataClient.DataCallback() {
                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onReady() {
                        dataClient.beginBatch();
                        // Sends every queued event, including ones left over from earlier calls
                        // that found no client.
                        pendingEvents.forEach(dataClient::send);
                        pendingEvents.clear();
                        dataClient.endBatch();
                    }
                });
            } else {
                DebugLog.debug("LsEventEmitter", "handleTrackEvent:dataClient == null return");
            }
        }
    }

    private void dispatchEvent(Bundle event) {
        handleTrackEvent(event);
    }

    private void emitEvent(String name, int type, Bundle data) {
        DebugLog.debug("LsEventEmitter", "trackEvent: " + name);
        Bundle bundle = new Bundle();
        bundle.putString("event", name);
        bundle.putInt("ga_type", type);
        bundle.putBundle("ga_data", data);
        this.handler.post(() -> dispatchEvent(bundle));
    }

    public void trackEvent(String name) {
        trackEventWithData(name, new Bundle());
    }

    public void trackEventWithData(String name, Bundle data) {
        emitEvent(name, 0, data);
    }

    public void trackCustomEvent(String name, Bundle data) {
        emitEvent(name, 1, data);
    }
}
