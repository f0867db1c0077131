package device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.utils2.AppUtils;

/**
 * The device's ids as the app may read them; an id it can't read gives "".
 */
public abstract class DeviceIdProvider {
    private static volatile String androidId = "";

    /**
     * Reads the ids that need no permission once.
     */
    @SuppressLint("HardwareIds")
    public static void init() {
        try {
            String id = Settings.Secure.getString(AppUtils.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            androidId = id == null ? "" : id;
        } catch (Exception ignored) {
        }
    }

    /**
     * No advertising-id client is in the build, so there is no GAID to give.
     */
    public static String getGaid() {
        return "";
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi() {
        try {
            String imsi = telephony().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            String imei = telephony().getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId() {
        if (androidId.isEmpty()) {
            init();
        }
        return androidId;
    }

    public static String getNetworkOperator() {
        try {
            String operator = telephony().getNetworkOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }
}
