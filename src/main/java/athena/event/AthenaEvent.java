/*
 * Builds one Athena event. The constructor sets the name and id with an empty TrackData,
 * withParams attaches bundles and returns this for chaining, and track passes the data to the
 * AthenaTracker instance for the id.
 */
package athena.event;

import android.os.Bundle;

import com.transsion.athena.data.TrackData;

import app.monitor.AthenaTracker;

public class AthenaEvent {

    private String eventName;

    private long eventId;


    private final TrackData data;

    public AthenaEvent(String eventName, int eventId) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.data = new TrackData();
    }

    private void putParams(String name, Bundle params) {
        // Null bundles are skipped, so AthenaUtil.track's call withParams(bundle, null) adds only
        // "eparam".
        if (params != null) {
            data.h(name, params);
        }
    }

    public void track() {
        AthenaTracker.getInstance(this.eventId)
                .track(this.eventName, data, this.eventId);
    }

    public AthenaEvent withParams(Bundle eparam, Bundle ext) {
        putParams("eparam", eparam);
        putParams("ext", ext);
        return this;
    }
}
