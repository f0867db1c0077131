/*
 * Reports a tid-list change as a cleanupEvents_off TrackException with the list under key v, then
 * logs it; the TidManager passed in is not kept.
 */
package app.event;

import android.os.Bundle;

import app.monitor.ErrorReporter;
import app.monitor.TrackException;
import app.uid.ChangeListener;

class TidChangeListener implements ChangeListener {
    TidChangeListener(TidManager tidManager) {
    }

    @Override
    public void onTidChange(Object obj) {
        // obj must be a String; otherwise the cast throws.
        String tidList = (String) obj;
        Bundle bundle = new Bundle();
        bundle.putString("v", tidList);
        TrackException exception = new TrackException("cleanupEvents_off", bundle);
        ErrorReporter.getInstance().report(exception);
        AppHost.logger.info("handleTidChange cleanupList = " + tidList);
    }
}
