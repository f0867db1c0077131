/*
 * Static helpers that collect device, app and network facts and reshape request strings for the
 * mapping code. These cover network class codes, SIM and IMSI country, IP address, screen metrics,
 * time zone, versions, and URL and JSON cleanup. Screen size and density are cached in static
 * fields; initScreenArgs fills them lazily from the app context when a screen getter is first
 * called. The OOBE country is cached once it is non-empty. getIMSI and getGAID save their values
 * in the LockScreenSettings data box, so a value saved earlier can still be returned when a fresh
 * read gives nothing.
 */
package com.transsion.jsonMapping.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.utils2.AppUtils;
import device.DeviceIdProvider;
import app.utils.LockScreenSettings;
import common.ProgressListener;
import com.transsion.magazineservice.dumper.Dumper.SystemProperties;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Utils {
    /**
     * Picks the property key by SDK level. Level 36 and above reads the first key, and older
     * levels read the second.
     */
    public static final String PROP_OOBE_COUNTRY =
            Build.VERSION.SDK_INT >= 36 ? "persist.tr_oobe.country"
                    : "persist.sys.oobe_country";

    /**
     * Shared caches. An empty oobeCountry, or any screen value of 0, means the value has not been
     * read yet and will be read again.
     */
    private static String oobeCountry;
    private static int sDPI;
    private static int sScreenHeight;
    private static int sScreenWidth;

    /**
     * Maps the text from getNetworkType to an int code: WIFI gives 2, 2G gives 4, 3G gives 5, 4G
     * gives 6. A null or empty result, NONET, or a raw subtype name all give 1.
     */
    public static int connetType(Context context) {
        String networkType = getNetworkType(context);
        if (TextUtils.isEmpty(networkType)) {
            return 1;
        }

        switch (networkType) {
            case "2G":
                return 4;
            case "3G":
                return 5;
            case "4G":
                return 6;
            case "WIFI":
                return 2;
        }

        return 1;
    }

    /**
     * Uses the SIM country ISO in upper case. With no app context, an empty ISO, or any exception
     * (such as a null ISO failing on toUpperCase), the result is "OTHER".
     */
    public static String country() {
        if (AppUtils.getAppContext() == null) {
            return "OTHER";
        }

        String country = "OTHER";

        try {
            String temp = ((TelephonyManager) (AppUtils.getAppContext())
                    .getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso()
                    .toUpperCase();
            if (!TextUtils.isEmpty(temp)) {
                country = temp;
            }
        } catch (Exception e) {
        }
        return country;
    }

    //补0
    private static void appendNumber(StringBuilder buf, int minWidth, int num) {
        // Left-pads with '0' up to minWidth but never truncates. For example, width 2 turns 5 into
        // "05", and 123 stays "123".
        String val = Integer.toString(num);
        int paddingSize = minWidth - val.length();
        int paddingChar = '0';
        for (int i = 0; i < paddingSize; i++) {
            buf.append((char) paddingChar);
        }
        buf.append(val);
    }

    private static String createGmtOffsetString(boolean includeGmt,
                                                boolean includeMinuteSeparator, int offsetMillis) {
        // The division truncates toward zero, so seconds are dropped. For example, -19800000 ms
        // gives -330 minutes, which sign-flips to 330, giving "GMT-05:30". 43 and 45 are the chars
        // '+' and '-'.
        int offsetMinutes = offsetMillis / 60000;
        char sign = 43;
        if (offsetMinutes < 0) {
            sign = 45;
            offsetMinutes = -offsetMinutes;
        }
        // A capacity of 9 fits the longest form, "GMT+hh:mm".
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * Returns baseUrl when params is null. Otherwise pairs are joined as key=value with '&' in the
     * map's iteration order and follow baseUrl after '?'. Nothing is URL-encoded, and a null value
     * prints as "null".
     */
    public static String formatAsUrl(Map<String, String> params, String baseUrl) {
        if (params == null) {
            return baseUrl;
        }

        StringBuilder paramString = new StringBuilder();
        Iterator<String> it = params.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();

            if (paramString.length() != 0) {
                paramString.append("&");
            }
            paramString.append(key);
            paramString.append("=");
            String param = params.get(key);
            paramString.append(param);
        }
        return baseUrl + "?" + paramString;
    }

    // android_id
    @SuppressLint("HardwareIds")
    public static String getANDROID_ID() {
        // Any exception from the provider becomes "", which getChannel treats as having no id.
        try {
            return DeviceIdProvider.getAndroidId();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Resolves the app label through its label resource id. If the resource lookup fails, the
     * exception is logged and "" is returned.
     */
    public static synchronized String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRid = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRid);
        } catch (Exception e) {

            MappingLog.d("" + e);
        }
        return appName;
    }

    /**
     * Returns null when the package is not found, after printing the stack trace. isInstalled
     * depends on this null.
     */
    public static ApplicationInfo getApplicationInfo(Context context, String pkgName) {
        PackageManager pm = getPackageManager(context);
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationInfo;
    }

    /**
     * Buckets the device into 0..99 by summing the char codes of the Android id. For example, "ab"
     * gives 97 + 98 = 195, and 195 % 100 = 95. An empty id gives 0.
     */
    public static int getChannel() {
        String android_id = getANDROID_ID();
        MappingLog.d("android_id: " + android_id);
        if (TextUtils.isEmpty(android_id)) {
            return 0;
        }

        int sum = 0;
        for (char c : android_id.toCharArray()) {
            sum += c;
        }

        return sum % 100;
    }

    /**
     * Takes the first three IMSI digits, which the IMSI standard defines as the mobile country
     * code. A missing or shorter IMSI gives "000". The IMSI comes from getIMSI, so it may be the
     * value saved by an earlier call.
     */
    public static String getCountryCode() {
        String countryCode = "000";
        String imsi = getIMSI();
        try {
            if (!TextUtils.isEmpty(imsi) && imsi.length() >= 3) {
                countryCode = imsi.substring(0, 3);
            }
        } catch (Exception e) {
        }

        return countryCode;
    }

    /**
     * Every ABI is followed by a comma, including the last. An empty ABI list gives "".
     */
    public static String getCpu() {
        StringBuilder cpu = new StringBuilder();
        String[] abis = Build.SUPPORTED_ABIS;
        for (String abi : abis) {
            cpu.append(abi);
            cpu.append(",");
        }
        return cpu.toString();
    }

    /**
     * Returns the first entry of the configuration's locale list, which is the user's top
     * preference.
     */
    public static Locale getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * A non-empty GAID from the provider is saved under key_gaid and returned. An empty one falls
     * back to the last saved value, which may also be empty or null.
     */
    public static String getGAID() {
        String gaid = DeviceIdProvider.getGaid();
        if (TextUtils.isEmpty(gaid)) {
            return LockScreenSettings.getDataBox().getString("key_gaid");
        }
        LockScreenSettings.getDataBox().putString("key_gaid", gaid);
        return gaid;
    }

    @SuppressLint("MissingPermission")
    public static String getIMEI() {
        return DeviceIdProvider.getImei();
    }

    public static String getIMSI() {
        // The refresh goes to WallpaperExecutors.executor and the stored value is read right away. If the task runs
        // later, this returns the value saved by an earlier call.
        WallpaperExecutors.executor.execute(() -> LockScreenSettings.getDataBox().putString("key_imsi", DeviceIdProvider.getImsi()));
        return LockScreenSettings.getDataBox().getString("key_imsi");
    }

    /**
     * Addresses are added with addFirst, so the loop below checks them in reverse order of
     * discovery. The first match wins. Only interfaces that are up and not loopback contribute.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            LinkedList<InetAddress> adrList = new LinkedList<InetAddress>();
            for (NetworkInterface intf : interfaces) {
                if (intf.isUp() && !intf.isLoopback()) {
                    Enumeration<InetAddress> ad = intf.getInetAddresses();
                    while (ad.hasMoreElements()) {
                        adrList.addFirst(ad.nextElement());
                    }
                }
            }

            for (InetAddress addrss : adrList) {
                if (!addrss.isLoopbackAddress()) {
                    String inetAddress = addrss.getHostAddress();
                    // An address with no ':' is taken as IPv4. Any other address is treated as
                    // IPv6.
                    boolean isIPv4 = inetAddress.indexOf(':') < 0;
                    if (useIPv4) {
                        if (isIPv4) {
                            return inetAddress;
                        }
                    } else {
                        if (!isIPv4) {
                            int delim = inetAddress.indexOf('%'); // drop an ip v6 scope suffix
                            // For example, "fe80::1%wlan0" becomes "FE80::1". If no address
                            // matches, or an exception occurs, the method returns "".
                            return delim < 0 ? inetAddress.toUpperCase()
                                    : inetAddress.substring(0, delim).toUpperCase();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return "";
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Locale.CHINA's language is "zh", so any Chinese default locale is reported as "en".
        // Every other language passes through unchanged.
        if (language.equals(Locale.CHINA.getLanguage())) {
            language = Locale.ENGLISH.getLanguage();
        }
        return language;
    }

    public static String getLocaleCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Returns null for a null context, a missing connectivity service, no active network, or any
     * exception.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }

        NetworkInfo netWorkInfo = null;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                netWorkInfo = connectivityManager.getActiveNetworkInfo();
            }
        } catch (Exception e) {
        }

        return netWorkInfo;
    }

    /**
     * A null context returns null. No active or unconnected network, or any exception, returns
     * "NONET". A connected Wi-Fi network returns "WIFI". Every other connected network falls
     * through to the subtype grouping below.
     */
    public static String getNetworkType(Context context) {
        if (context == null) {
            return null;
        }

        final String NETWORK_TYPE_WIFI = "WIFI";
        final String NETWORK_TYPE_MOBILE_2G = "2G";
        final String NETWORK_TYPE_MOBILE_3G = "3G";
        final String NETWORK_TYPE_MOBILE_4G = "4G";
        final String NETWORK_TYPE_NONET = "NONET";

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NETWORK_TYPE_WIFI;
                }
            } else {
                return NETWORK_TYPE_NONET;
            }


            // Reached only with a connected network that is not Wi-Fi, so networkInfo is non-null
            // here.
            String netType;
            String type = networkInfo.getSubtypeName();

            switch (networkInfo.getSubtype()) {
                case 7:
                case 4:
                case 2:
                case 1:
                case 11:
                    netType = NETWORK_TYPE_MOBILE_2G;
                    break;
                case 15:
                case 14:
                case 12:
                case 10:
                case 9:
                case 8:
                case 6:
                case 5:
                case 3:
                    netType = NETWORK_TYPE_MOBILE_3G;
                    break;
                case 13:
                    netType = NETWORK_TYPE_MOBILE_4G;
                    break;
                // For codes not listed above, three subtype names count as 3G. Any other name,
                // including an empty one, is returned as is, and connetType then maps it to 1.
                default:
                    if ("TD-SCDMA".equalsIgnoreCase(type) || "WCDMA".equalsIgnoreCase(type) || "CDMA2000".equalsIgnoreCase(type)) {
                        netType = NETWORK_TYPE_MOBILE_3G;
                    } else {
                        netType = type;
                    }
            }

            return netType;
        } catch (Exception ex) {
        }

        return NETWORK_TYPE_NONET;
    }

    public static String getOobeCountry() {
        // An empty property value is not cached, so each call reads the property again until it is
        // set.
        if (TextUtils.isEmpty(oobeCountry)) {
            oobeCountry = SystemProperties.get(PROP_OOBE_COUNTRY, "");
            return oobeCountry;
        }
        return oobeCountry;
    }

    public static PackageManager getPackageManager(Context context) {
        return context.getApplicationContext().getPackageManager();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The real-metrics getters return the raw width and height for the orientation at first read.
     * A read that failed keeps returning 0.
     */
    public static int getRealMetricHeight() {
        initScreenArgs();
        return sScreenHeight;
    }

    public static int getRealMetricWidth() {
        initScreenArgs();
        return sScreenWidth;
    }

    public static int getScreenDPI() {
        initScreenArgs();
        return sDPI;
    }

    /**
     * Larger of the two sides, so the result does not depend on orientation. For example,
     * 2400x1080 and 1080x2400 both give 2400. getScreenWidth below returns the smaller side, 1080.
     */
    public static int getScreenHeight() {
        initScreenArgs();
        return Math.max(sScreenWidth, sScreenHeight);
    }

    public static int getScreenWidth() {
        initScreenArgs();
        return Math.min(sScreenWidth, sScreenHeight);
    }

    @SuppressLint("DefaultLocale")
    public static String getTimeZone() {
        try {
            TimeZone timeZone = TimeZone.getDefault();
            int offset = timeZone.getRawOffset();
            return createGmtOffsetString(true, true, offset);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the int versionCode field, or 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private static void initScreenArgs() {
        // Reads again whenever any of the three values is still 0, so a failed or partial read is
        // retried on the next getter call.
        if (sScreenWidth == 0 || sScreenHeight == 0 || sDPI == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            try {
                WindowManager windowManager = (WindowManager) AppUtils.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                // getRealMetrics is called through reflection. It gives the full display size,
                // including areas taken by system bars.
                Class<?> c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, dm);
                sScreenWidth = dm.widthPixels;
                sScreenHeight = dm.heightPixels;
                sDPI = dm.densityDpi;//重要,这里获取的的是dpi而不是dp
            } catch (Exception e) {
                // All three are reset together, so the cache never keeps a mix of values from
                // different reads.
                sScreenWidth = sScreenHeight = sDPI = 0;
            }


        }
    }

    // must be greater than 1G
    public static boolean isAboveOneGBRom() {
        // A strict comparison: exactly 1024 MB returns false.
        return ProgressListener.getMemorySizeMb(AppUtils.getAppContext()) > 1024;
    }

    /**
     * @return 检测Activity是否被销毁(context本身为null也返回true)
     */
    public static boolean isActivityDestroyed(Context context) {
        if (context == null) {
            // A Context that is not an Activity always counts as alive. An Activity counts as
            // destroyed only when it is both destroyed and finishing.
            return true;
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isDestroyed() && activity.isFinishing();
        }
        return false;
    }

    public static boolean isEqualSource(String source1, String source2) {
        // Compares ignoring case. If either side is null the result is false, even when both are
        // null, unlike SourceKey.equals.
        if (source1 != null && source2 != null) {
            return source1.equalsIgnoreCase(source2);
        }
        return false;
    }

    public static boolean isInstalled(String packageName) {
        return getApplicationInfo(AppUtils.getAppContext(), packageName) != null;
    }

    /**
     * @return 判断是json格式
     */
    public static final boolean isJson(String json) {
        // First tries a JSON object, then a JSON array. The second parser's JSONException gives
        // false.
        try {
            JSONObject jb = new JSONObject(json);
            return true;
        } catch (Exception e1) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                return true;
            } catch (JSONException e2) {

                return false;
            }
        }
    }

    public static boolean isMonkeyRunning() {
        try {
            // Asks the platform whether a monkey test is driving the device. Exceptions are logged
            // and treated as false.
            return ActivityManager.isUserAMonkey();
        } catch (Exception e) {
            MappingLog.e("isMonkeyRunning Exception: " + e);
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // True only when there is an active network and it reports connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @return 将Json 转为Map
     */
    public static <T> Map jsonToMaps(String string) {
        // Parses with fastjson into a raw Map. Parse errors are not caught here and reach the
        // caller.
        return JSON.parseObject(string, Map.class);
    }

    /**
     * Drops the entries left empty by placeholder replacement: in a JSON body every key whose value
     * is "" (nested objects too), in "a=1&b=&c=3" form every pair with nothing after '=', which
     * gives "a=1&c=3". Anything up to a '?' is kept as it is. Returns "" when no pair is left.
     */
    public static String removeEmptyValueString(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        String trimmed = str.trim();
        // Picks the mode by the first non-blank character. Malformed JSON is logged and the
        // original string is returned unchanged.
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                Object json = new JSONTokener(trimmed).nextValue();
                removeEmptyValues(json);
                return json.toString();
            } catch (JSONException e) {
                MappingLog.e("removeEmptyValueString JSONException: " + e);
                return str;
            }
        }
        // Gives 0 when there is no '?', so the whole string is treated as pairs. For example, with
        // "u?a=&b=2", query is 2 and the result is "u?b=2".
        int query = str.indexOf('?') + 1;
        StringBuilder pairs = new StringBuilder();
        for (String pair : str.substring(query).split("&")) {
            // A bare key such as "b" is kept. Any pair ending in '=', for example "a==", is
            // dropped.
            if (pair.isEmpty() || pair.endsWith("=")) {
                continue;
            }
            if (pairs.length() > 0) {
                pairs.append('&');
            }
            pairs.append(pair);
        }
        // When no pair survives, the text before '?' is dropped as well.
        return pairs.length() == 0 ? "" : str.substring(0, query) + pairs;
    }

    /**
     * Removes, in place, every object key whose value is the empty string, at any depth. The keys
     * are copied first so that removing entries does not disturb the live key iterator. Empty
     * strings directly inside arrays are left in place; only objects and arrays nested in them are
     * cleaned. JSONObject.NULL values are kept.
     */
    private static void removeEmptyValues(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            List<String> keys = new LinkedList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            for (String key : keys) {
                Object value = object.opt(key);
                if ("".equals(value)) {
                    object.remove(key);
                } else {
                    removeEmptyValues(value);
                }
            }
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                removeEmptyValues(array.opt(i));
            }
        }
    }

    public static String ua() {
        String ua;
        try {
            // Reads the http.agent system property, which may be null if it is not set. The
            // fallback text is used only when reading the property throws.
            ua = System.getProperty("http.agent");
        } catch (Exception e) {
            ua = "Dalvik/Mock in Exception";
        }
        return ua;
    }

    public static Map<String, String> urlRequestParamToMap(String param) {
        // Returns a new, empty, insertion-ordered map for null or empty input.
        if (TextUtils.isEmpty(param)){
            return new LinkedHashMap<>();
        }

        Map<String, String> map = new LinkedHashMap<>();

        String[] pairs = param.split("&");
        for (String pair : pairs) {
            // split drops trailing empty parts, and the value is kept only when there are exactly
            // two parts. For example, "a=1&b&c=x=y&d=" gives {a=1, b=, c=, d=}.
            String[] keyValuePair = pair.split("=");
            String key = keyValuePair[0];
            String value = keyValuePair.length == 2 ? keyValuePair[1] : "";
            // A repeated key keeps its first position, but the last value written wins. Insertion
            // order is preserved, so formatAsUrl can rebuild the same order.
            map.put(key, value);
        }

        return map;
    }
}
