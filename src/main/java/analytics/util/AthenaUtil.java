/*
 * Holds the two flags that decide whether analytics events are sent, and sends Athena events
 * through one gate. init reads the user-experience property and the third-party wallpaper state,
 * registers observers that keep both current, configures AthenaTracker and Firebase, then reports
 * the carousel state. track turns key-value string pairs into a Bundle and sends an AthenaEvent,
 * but only when isAnalyticsEnabled allows it. trackDataLine and trackConfigFailType add
 * remote-config gates in front of track. FirebaseUtil.logEvent also calls isAnalyticsEnabled, so
 * these flags gate both trackers.
 */
package analytics.util;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import app.utils2.AppUtils;
import carousel.CarouselChecker;
import athena.event.AthenaEvent;
import app.log.DebugLog;
import com.transsion.magazineservice.dumper.Dumper.SystemProperties;
import app.monitor.AthenaTracker;
import app.utils.LockScreenSettings;

public abstract class AthenaUtil {


    /**
     * Both flags stay true until init reads the real values, and the observers update them
     * afterwards.
     */
    private static volatile boolean userExperienceEnabled = true;


    private static volatile boolean thirdWpUsed = true;


    public static void init(Context context, String channel, boolean debug) {
        // init reads a system property, while UserExperienceObserver later reads Settings.System
        // "user_experience". Both default to enabled, so a device with neither value counts as
        // opted in.
        userExperienceEnabled = SystemProperties.getBoolean("persist.sys.user_experience", true);
        DebugLog.debug("AthenaUtil", "init() channel:" + channel + " debug:" + debug + " enable:" + userExperienceEnabled);

        // Handler() binds to the calling thread's Looper, so init must run on a thread with one,
        // and onChange is delivered there.
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("user_experience"),
                false, new UserExperienceObserver(new Handler()));

        // The observer below passes true for notifyForDescendants, so a change under any subpath
        // of the CarouselChecker URI also refreshes thirdWpUsed.
        thirdWpUsed = CarouselChecker.getInstance().isThirdWallpaperUsed(context);
        Uri propertyChangeUri = CarouselChecker.getInstance().getUri();

        context.getContentResolver().registerContentObserver(propertyChangeUri,
                true, new ThirdWpObserver(new Handler()));


        // 2490 is the same number that trackConfigFailType and CarouselSwitchTracker pass as the
        // event id.
        AthenaTracker.init(context, channel, 2490, debug, true);

        AthenaTracker.setDebug(debug);

        AthenaTracker.setLimit(100);
        AthenaTracker.setUserProperty("magazine_service_button", LockScreenSettings.isAppOpened());
        AthenaTracker.setUserProperty("system_user_experience", userExperienceEnabled);

        // Firebase collection is switched on without condition here, so each event is filtered
        // later by the isAnalyticsEnabled check in logEvent.
        FirebaseUtil.init(context, channel, true);


        FirebaseUtil.reset();
        FirebaseUtil.onUserExperienceChanged(userExperienceEnabled);

        // The report runs on an executor, so its gate is checked when it runs, after the flags
        // above are set.
        CarouselSwitchTracker.trackInitialState();
    }

    public static boolean isAnalyticsEnabled() {
        // Either source enables tracking. With user_experience off but the privacy agreement
        // accepted, the result is still true.
        boolean enabled = userExperienceEnabled || LockScreenSettings.isPrivacyAgreed();
        DebugLog.debug("AthenaUtil", "isAnalyticsEnabled()" + enabled);
        return enabled;
    }

    public static boolean isThirdWpUsed() {
        DebugLog.debug("AthenaUtil", "isThirdWpUsed()" + thirdWpUsed);
        return thirdWpUsed;
    }

    public static void track(int eventId, String event, String... params) {
        // The gate comes before validation, so an empty event name only throws while analytics is
        // enabled.
        if (!isAnalyticsEnabled()) {
            return;
        }
        if (TextUtils.isEmpty(event)) {
            throw new IllegalArgumentException("event is null.");
        }
        Bundle bundle = new Bundle();
        if (params != null) {
            // An odd count such as three strings throws, because the last key would have no value.
            // Passing no varargs gives an empty bundle.
            if (params.length % 2 != 0) {
                throw new IllegalArgumentException("must be key-value.");
            }
            for (int i=0;i<params.length;i+=2) {
                // For a repeated key, the later value overwrites the earlier one in the Bundle.
                bundle.putString(params[i], params[i+1]);
            }
        }
        DebugLog.debug("AthenaUtil", "track() event:" + event + " " + bundle.toString());
        new AthenaEvent(event, eventId).withParams(bundle, null).track();
    }

    /**
     * Gated by a remote flag that defaults to false. Exceptions from track propagate; the finally
     * block only logs.
     */
    public static void trackDataLine(int eventId, String event, String... params) {
        try {
            final boolean enabled = LockScreenSettings.getDataBox().getBoolean("athena_data_tracking", false);
            DebugLog.debug("AthenaUtil", "trackDataLineremote config enable:" + enabled);
            if (enabled) {
                track(eventId, event, params);
            }
        } finally {
            DebugLog.debug("AthenaUtil", "trackDataLine finally");
        }
    }

    /**
     * Gated by a remote flag that defaults to false. Every exception is swallowed, including
     * track's IllegalArgumentException.
     */
    public static void trackConfigFailType(String failType) {
        try {

            if (TextUtils.isEmpty(failType)) {
                return;
            }

            final boolean enabled = LockScreenSettings.getDataBox().getBoolean("config_fail_type_tracking", false);
            DebugLog.debug("AthenaUtil", "trackConfigFailType remote config enable:" + enabled);
            if (enabled) {
                int id = 2490;
                String event = "request_config_fail_type";
                track(id, event, "fail_type", failType);
            }
        } catch (Exception e) {
            DebugLog.debug("AthenaUtil", "trackConfigFailType Exception: "+e);
        }
    }


    public static void trackButtonState() {
        // Reads the current app-opened state each call and sends the same user property that init
        // sets.
        AthenaTracker.setUserProperty("magazine_service_button", LockScreenSettings.isAppOpened());
    }


    public static class UserExperienceObserver extends ContentObserver {

        UserExperienceObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Only the value 1 counts as enabled. A missing setting falls back to 1; any other
            // stored value disables.
            userExperienceEnabled = Settings.System.getInt(
                    AppUtils.getAppContext().getContentResolver(),
                    "user_experience",
                    1) == 1;
            // The privacy agreement is combined in here, so the tracker stays enabled when the
            // user agreed even with user_experience off.
            AthenaTracker.setEnabled(isAnalyticsEnabled());
            DebugLog.debug("AthenaUtil", "UserExperienceOb changed enable:" + userExperienceEnabled);

            FirebaseUtil.onUserExperienceChanged(userExperienceEnabled);
            AthenaTracker.setUserProperty("system_user_experience", userExperienceEnabled);
        }
    }

    public static class ThirdWpObserver extends ContentObserver {

        ThirdWpObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The observer keeps no Context, so it uses the application context for the recheck.
            thirdWpUsed = CarouselChecker.getInstance().isThirdWallpaperUsed(AppUtils.getAppContext());
        }
    }

}
