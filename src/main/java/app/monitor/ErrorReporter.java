package app.monitor;

import android.util.Log;

import app.event.AppHost;
import app.uid.UidRegistry;
import com.transsion.athena.data.TrackData;

/**
 * An SDK error with extras is tracked as an event of the host app (its message the event name,
 * its extras the "eparam"); one with a cause is logged.
 */
public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(TrackException exception) {
        if (exception.getExtras() == null) {
            AppHost.logger.error(exception.getErrorMessage() + " " + Log.getStackTraceString(exception.getCause()));
            return;
        }
        TrackData data = new TrackData();
        data.h("eparam", exception.getExtras());
        long appId = UidRegistry.getHostAppId();
        AthenaTracker.getInstance(appId).track(exception.getErrorMessage(), data, appId);
    }
}
