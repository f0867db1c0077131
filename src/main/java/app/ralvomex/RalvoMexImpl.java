/*
 * Queues tracking events as Bundles and hands them to the model's DataClient. emit wraps an id and
 * a meta bundle into one payload and posts it to a Handler bound to the constructing thread's
 * Looper. handleTrackEvent then queues the payload, connects the client, and adds a callback whose
 * onReady sends every queued payload in one batch and empties the queue.
 */
package app.ralvomex;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import app.log.DebugLog;
import app.data.DataClient;
import emitter.TaskEmitter;
import magazine.MagazineManager;

public class RalvoMexImpl implements TaskEmitter {
    private final MagazineManager dataProvider;
    private final Handler handler;
    private final ArrayList<Bundle> pendingEvents = new ArrayList<>();

    public RalvoMexImpl(MagazineManager dataProvider) {
        this.dataProvider = dataProvider;
        this.handler = new Handler();
    }

    private void handleTrackEvent(Bundle bundlePayload) {
        // once more than 100 events are queued the queue is dropped
        if (this.pendingEvents.size() > 100) {
            this.pendingEvents.clear();
            return;
        }
        this.pendingEvents.add(bundlePayload);
        DataClient dataClient = this.dataProvider.getModel();
        // With no client, the payload stays queued until a later event reaches onReady.
        if (dataClient == null) {
            DebugLog.debug("LsRalvoMexImpl", "handleTrackEvent:dataClient == null return");
            return;
        }
        dataClient.connect();
        // Each event adds another callback, and onReady empties the shared queue each time it
        // runs.
        dataClient.addCallback(new DataClient.DataCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onReady() {
                dataClient.beginBatch();
                // Payloads go to sendTask in the order they were queued, between beginBatch and
                // endBatch.
                RalvoMexImpl.this.pendingEvents.forEach(dataClient::sendTask);
                RalvoMexImpl.this.pendingEvents.clear();
                dataClient.endBatch();
            }
        });
    }

    private void dispatchTrackEvent(Bundle bundlePayload) {
        handleTrackEvent(bundlePayload);
    }

    @Override
    public void emit(String id, Bundle meta) {
        DebugLog.debug("LsRalvoMexImpl", "emit id:" + id + " meta:" + meta);
        final Bundle bundlePayload = new Bundle();
        bundlePayload.putString("id_key", id);
        bundlePayload.putBundle("meta_key", meta);
        this.handler.post(() -> {
            dispatchTrackEvent(bundlePayload);
        });
    }
}
