/*
 * Routes broadcasts to shared AppHost state and to AthenaTracker. Screen on and off set
 * AppHost.screenOn. A track-event broadcast forwards its event to the tracker for the app id it
 * carries. Connectivity changes trigger a flush, and location provider changes schedule tracker
 * work. The connectivity branch reads the screen flag, so a flush happens only while the screen is
 * on.
 */
package app.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.transsion.athena.data.TrackData;

import app.event.AppHost;
import app.utils.NetworkUtil;

class SystemEventReceiver extends BroadcastReceiver {
    /**
     * Held per receiver instance, so each new instance ignores its own first connectivity
     * broadcast.
     */
    private boolean skipNextConnectivity = true;

    @Override
    public void onReceive(Context context, Intent intents) {
        String action = intents.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            AppHost.screenOn = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            AppHost.screenOn = true;
        } else if ("com.transsion.athena.track_event".equals(action)) {
            AppHost.logger.info("Athena receive action = " + action);
            try {
                // A missing tid yields app id 0. When a session id is present it is added to the
                // event's data under "scode" before forwarding; any failure is printed and the
                // event is dropped.
                long appId = intents.getLongExtra("tid", 0L);
                String eventName = intents.getStringExtra("eventName");
                TrackData trackData = intents.getParcelableExtra("trackData");
                String sessionId = intents.getStringExtra("sessionId");
                if (!TextUtils.isEmpty(sessionId)) {
                    trackData.a().put("scode", sessionId);
                }
                AthenaTracker.getInstance(appId).track(eventName, trackData, appId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // The first connectivity broadcast is ignored
            if (skipNextConnectivity) {
                skipNextConnectivity = false;
                return;
            }
            try {
                // A flush happens only when the network is connected and the screen is on.
                if (NetworkUtil.isNetworkConnected(context) && AppHost.screenOn) {
                    AthenaTracker.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("android.location.PROVIDERS_CHANGED".equals(action)) {
            AthenaTracker.getInstance(9999).schedule(502, 3000L);
        }
    }

    public static final int DEFAULT_CODE = 0;

}
