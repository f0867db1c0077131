/*
 * Reports the lock-screen carousel switch as a "lockscreen_button" Athena event, together with a
 * snapshot of seven device conditions. trackSwitchAsync hands the work to
 * WallpaperExecutors.executor. trackSwitch reads power saving, OOBE, wallpaper, privacy, network
 * and app-opened state as strings and sends them through AthenaUtil.track, which still applies the
 * analytics gate. AthenaUtil.init calls trackInitialState to report the starting state with source
 * "init_state". Each step catches its own exceptions and logs them, so failures never reach the
 * caller.
 */
package analytics.util;

import android.content.Context;

import com.transsion.lockscreen.expression.userwp.PowerSavingObserver;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

import app.utils2.AppUtils;
import carousel.CarouselChecker;
import app.databox.DataBoxFactory;
import app.log.DebugLog;
import app.magazine.SettingsProviderUtil;
import app.util3.OobeUtil;
import app.util.DeviceUtil;
import app.utils.LockScreenSettings;
import app.utils.NetworkUtil;

public abstract class CarouselSwitchTracker {

    private static final String TAG = "CarouselSwitchTracker";
    private static final String EVENT_NAME = "lockscreen_button";

    public static void trackSwitchAsync(String status, String source) {
        // trackSwitch catches every exception, so a failed report is only logged and nothing
        // propagates out of the executor task.
        WallpaperExecutors.executor.execute(() -> trackSwitch(status, source));
    }

    private static void trackSwitch(String status, String source) {
        try {
            Context context = AppUtils.getAppContext();

            // Each condition is turned into the string "true" or "false" because track accepts
            // only strings. typeSeven uses "open" or "close" instead.
            String typeOne = PowerSavingObserver.Companion.isSuperPowerSavingMode(context) ? "true" : "false";
            String typeTwo = OobeUtil.isOobeFinished(context) ? "true" : "false";
            String typeThree = CarouselChecker.getInstance().isThirdWallpaperUsed(context) ? "true" : "false";
            String typeFour = LockScreenSettings.isPrivacyAgreed() ? "true" : "false";
            String typeFive = getNetworkType(context);
            String typeSix = isSupported() ? "true" : "false";
            String typeSeven = LockScreenSettings.isAppOpened() ? "open" : "close";

            DebugLog.debug(TAG, "Tracking carousel switch: status=" + status + ", source=" + source
                    + ", typeOne(超级省电)=" + typeOne
                    + ", typeTwo(OOBE设置)=" + typeTwo
                    + ", typeThree(第三方壁纸)=" + typeThree
                    + ", typeFour(隐私协议)=" + typeFour
                    + ", typeFive(网络类型)=" + typeFive
                    + ", typeSix(在线内容)=" + typeSix
                    + ", typeSeven(左滑开关)=" + typeSeven);

            // Nine pairs make 18 strings, an even count, so track accepts them. Keep keys and
            // values paired when adding fields.
            AthenaUtil.track(
                    2490,
                    EVENT_NAME,
                    "status", status,
                    "source", source,
                    "type_one", typeOne,
                    "type_two", typeTwo,
                    "type_three", typeThree,
                    "type_four", typeFour,
                    "type_five", typeFive,
                    "type_six", typeSix,
                    "type_seven", typeSeven
            );

        } catch (Exception e) {
            // All exceptions are caught here, including those thrown by track.
            DebugLog.error(TAG, "Error tracking carousel switch: " + e.getMessage());
        }
    }


    /**
     * Maps the connection to one of "wifi", "mobile" or "none". A disconnected device, an
     * unrecognised type and an exception all give "none".
     */
    private static String getNetworkType(Context context) {
        try {
            if (!NetworkUtil.isNetworkConnected(context)) {
                return "none";
            }

            String netType = DeviceUtil.getNetworkType(context);
            if (DeviceUtil.NETWORK_WIFI.equals(netType)) {
                return "wifi";
            } else if (DeviceUtil.NETWORK_MOBILE.equals(netType)) {
                return "mobile";
            }
            return "none";
        } catch (Exception e) {
            DebugLog.error(TAG, "Error getting network type: " + e.getMessage());
            return "none";
        }
    }

    private static boolean isSupported() {
        // Returns a constant, so type_six is always reported as "true".
        return true;
    }



    public static void trackInitialState() {
        try {
            Context context = AppUtils.getAppContext();
            boolean isThirdPartyWallpaper = CarouselChecker.getInstance().isThirdWallpaperUsed(context);
            // When the flag is unset, it defaults to the opposite of isThirdWallpaperEnabled.
            boolean currentState = DataBoxFactory.getDataBox(context)
                    .getBoolean("mgz_lockscreen_carousel_enabled", !SettingsProviderUtil.isThirdWallpaperEnabled(context));

            // The status is "open" only when the stored switch is on and no third-party wallpaper
            // is used. With the switch on and a third-party wallpaper set, it reports "close".
            String status = (currentState && !isThirdPartyWallpaper) ? "open" : "close";

            trackSwitchAsync(status, "init_state");
        } catch (Exception e) {
            DebugLog.error(TAG, "Error tracking initial state: " + e.getMessage());
        }
    }

}
