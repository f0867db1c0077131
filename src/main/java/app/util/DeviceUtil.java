/*
 * Reads device, locale, network and screen facts for the rest of the app. Values that cannot
 * change while the process runs are cached in static fields on first successful read: version
 * code, operator string and screen size. The GAID is cached in persistent settings so it survives
 * restarts. Failures generally produce an empty string or a sentinel rather than an exception.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import app.config.AppConfig;
import com.transsion.lockscreen.common.bean.MgzWallpaper;
import device.DeviceIdProvider;
import app.log.DebugLog;
import app.utils.LockScreenSettings;

import java.util.TimeZone;

public abstract class DeviceUtil {

    /**
     * -1 means not yet read; a failed lookup leaves it at -1, so getAppVersionCode retries on the
     * next call and returns -1 meanwhile.
     */
    private static int versionCode = -1;
    private static String mcc;

    /**
     * Returns the SIM's ISO country upper-cased, or "" when there is no SIM country or any
     * exception occurs, for example a null value from the TelephonyManager.
     */
    public static String getSimCountry(Context context) {
        String country = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            country = tm.getSimCountryIso().toUpperCase();
            if (TextUtils.isEmpty(country)) {
                country = "";
            }
        } catch (Exception e) {
        }
        return country;
    }

    public static int getAppVersionCode(Context context) {
        if (versionCode == -1) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;

            } catch (Exception e) {
                Log.e("DeviceUtil", "getAppVersionCode(), e=" + e);
            }
        }
        return versionCode;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Reads the cached GAID from the settings data box under "mgz_gaid", falling back to
     * DeviceIdProvider. Only a non-empty result is stored, so an empty answer is retried on later
     * calls. The raw value is always passed through AppConfig.convert before returning.
     */
    public static String getGaid() {
        String gaidCache = LockScreenSettings.getDataBox().getString("mgz_gaid");
        if (TextUtils.isEmpty(gaidCache)) {
            gaidCache = DeviceIdProvider.getGaid();
            if (!TextUtils.isEmpty(gaidCache)) {
                LockScreenSettings.getDataBox().putString("mgz_gaid", gaidCache);
            }
        }
        return AppConfig.convert(gaidCache);
    }

    public static String getTimeZone() {

        TimeZone timeZone = TimeZone.getDefault();
        // false selects the standard-time name and SHORT its abbreviated form, so the result does
        // not change with daylight saving.
        String displayName = timeZone.getDisplayName(false, TimeZone.SHORT);

        return displayName;
    }

    public static String getLocaleCountry() {

        // Uses the first entry of the default LocaleList, the user's top-priority locale; the
        // country may be "" if that locale has none.
        String countryCode = LocaleList.getDefault().get(0).getCountry();
        DebugLog.info("DeviceUtil", "--->getLocaleCountry(): " + countryCode);

        return countryCode;
    }

    public static String getLocaleLanguage() {

        String language = LocaleList.getDefault().get(0).getLanguage();

        DebugLog.info("DeviceUtil", "--->getLocaleLanguage(): " + language);

        return language;
    }

    /**
     * The operator string is cached once non-empty. The MCC is its first three characters, so a
     * five-character operator string yields its leading three. Anything shorter than three
     * characters gives "".
     */
    public static String getMcc() {
        if (TextUtils.isEmpty(mcc)) {
            mcc = DeviceIdProvider.getNetworkOperator();
        }
        String mccTmp = "";
        if (!TextUtils.isEmpty(mcc) && mcc.length() >= 3) {
            mccTmp = mcc.substring(0, 3);
        } else {
            DebugLog.info("DeviceUtil", "--->getMcc():" + mccTmp);
        }
        DebugLog.info("DeviceUtil", "--->getMcc():" + mccTmp);
        return mccTmp;
    }

    public static String NETWORK_OFFLINE = "OFFLINE";
    public static String NETWORK_WIFI = "WIFI";
    public static String NETWORK_MOBILE = "MOBILE";

    /**
     * A null active network gives OFFLINE and mobile gives MOBILE. Wi-Fi gives WIFI only when the
     * network has the VALIDATED capability, and OFFLINE otherwise. Any other transport type, such
     * as ethernet, is reported as OFFLINE.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connManager.getActiveNetworkInfo();

        if (info == null) {
            return NETWORK_OFFLINE;
        }

        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            case ConnectivityManager.TYPE_WIFI:
                try {
                    Network network = connManager.getActiveNetwork();
                    NetworkCapabilities capabilities = connManager.getNetworkCapabilities(network);

                    if (capabilities != null) {
                        if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                            return NETWORK_WIFI;
                        }
                    }
                    return NETWORK_OFFLINE;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return NETWORK_MOBILE;
        }
        return NETWORK_OFFLINE;
    }

    /**
     * Zero means not yet measured. Both getters fill both fields from the same real metrics, so
     * the first call to either one caches the pair for the process lifetime, and later rotation
     * does not refresh them.
     */
    private static int screenHeight, screenWidth;

    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getRealMetrics(metrics); // 当前设备的完整分辨率
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
        return screenHeight;
    }

    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getRealMetrics(metrics); // 当前设备的完整分辨率
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
        return screenWidth;
    }

    /**
     * Not cached, and taken from the resources' metrics rather than getRealMetrics, so it follows
     * the current orientation and may exclude system bars, unlike getScreenWidth.
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Where a cover's description sits (MgzWallpaper.DESC_LAYOUT_TYPE_*): at the bottom on a
     * phone, at the top start on a tablet (smallest width 600 dp or more).
     */
    public static int getDescLayoutType(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600
                ? MgzWallpaper.DESC_LAYOUT_TYPE_LEFT_TOP : MgzWallpaper.DESC_LAYOUT_TYPE_DEFAULT;
    }

}
