/*
 * Thin wrapper over FirebaseAnalytics. init stores the instance, enables or disables collection
 * and sets the channel user property. logEvent first checks AthenaUtil.isAnalyticsEnabled, then
 * validates the name and logs the event. trackDataLine adds a remote flag, which defaults to true
 * here, unlike the Athena default of false.
 */
package analytics.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.log.DebugLog;
import app.utils.LockScreenSettings;

public abstract class FirebaseUtil {

    /**
     * Stays null if init was never called or threw, and logEvent then drops events silently.
     */
    private static FirebaseAnalytics analytics;

    public static void init(Context context, String channelCode, boolean enable) {
        DebugLog.debug("FirebaseUtil", "init." + channelCode + ".enabled = " + enable);
        try {
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.setAnalyticsCollectionEnabled(enable);
            if (!enable) {
                // Collected data is only reset when init is called with enable false.
                analytics.resetAnalyticsData();
            }
            analytics.setUserProperty("channel", channelCode);
        } catch (Exception e) {
            Log.e("", "Analytics init error : " + e);
        }
    }

    // 不做处理
    public static void reset() {
    }

    // 不做处理
    public static void onUserExperienceChanged(boolean agreed) {
    }

    public static void logEvent(String event, Bundle params) {
        if (!AthenaUtil.isAnalyticsEnabled()) {
            return;
        }
        DebugLog.debug("FirebaseUtil", "track.event = " + event + " bundle:" + params);
        if (TextUtils.isEmpty(event)) {
            throw new IllegalArgumentException("event is null.");
        }

        if (analytics != null) {
            // A null params argument is replaced by an empty Bundle before logging.
            analytics.logEvent(event, params != null ? params : new Bundle());
        }
    }

    public static void trackDataLine(String event, Bundle params) {
        try {
            final boolean enabled = LockScreenSettings.getDataBox().getBoolean("firebase_data_tracking", true);
            DebugLog.debug("FirebaseUtil", "trackDataLineremote config enable:" + enabled);
            if (enabled) {
                logEvent(event, params);
            }
        } finally {
            DebugLog.debug("FirebaseUtil", "trackDataLine finally");
        }
    }

}
