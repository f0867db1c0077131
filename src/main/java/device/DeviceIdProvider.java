/*
 * Gives device identifiers through static getters that read the app context on each call. The
 * advertising id is the exception: init fetches it once in the background into a shared field,
 * which getGaid reads.
 */
package device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

import app.log.DebugLog;
import app.utils2.AppUtils;

/**
 * The device identifiers that requests and reports carry. Each getter returns "" when the device
 * doesn't give the value (no permission, no SIM, no Google Play services).
 */
public abstract class DeviceIdProvider {

    private static final String TAG = "DeviceIdProvider";

    /**
     * volatile, so the value written on the executor thread is seen by callers on other threads.
     */
    private static volatile String gaid = "";

    /**
     * Reads the advertising id off the main thread; getGaid() returns "" until it arrives.
     */
    public static void init() {
        // getAdvertisingIdInfo blocks, so it runs on the wallpaper executor.
        WallpaperExecutors.executor.execute(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(AppUtils.getAppContext());
                // With ad tracking limited, the id is left as "".
                if (info != null && !info.isLimitAdTrackingEnabled() && info.getId() != null) {
                    gaid = info.getId();
                }
            } catch (Exception e) {
                // Any failure, such as missing Google Play services, is logged and the id stays
                // "".
                DebugLog.info(TAG, "no advertising id: " + e);
            }
        });
    }

    public static String getGaid() {
        return gaid;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String id = Settings.Secure.getString(AppUtils.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImsi() {
        try {
            String imsi = telephony().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei() {
        try {
            String imei = telephony().getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * MCC and MNC of the registered network, e.g. "46001".
     */
    public static String getNetworkOperator() {
        String operator = telephony().getNetworkOperator();
        // Both null and empty (no registered network) become "".
        return TextUtils.isEmpty(operator) ? "" : operator;
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
