/*
 * Supplies the values a mapping layer substitutes into outgoing requests. Callers push request
 * state through the MatchProvider setters, and getValue(key) turns a key string into text. That
 * text comes from a stored field, from a device or system property read at call time, or from a
 * string in the LockScreenSettings data box. init must run before the getters that use the stored
 * Context, and setRequestSource before any token lookup. Numeric values are converted to text by
 * string concatenation, while unset String fields come back as null unless they were initialized
 * to "".
 */
package app.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.utils2.AppUtils;
import app.utils.LockScreenSettings;
import device.DeviceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.transsion.jsonMapping.utils.DateUtil;
import com.transsion.jsonMapping.utils.MappingLog;
import com.transsion.jsonMapping.utils.Utils;

import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

/**
 * Each instance carries one request's state. Setters overwrite fields and getValue reads them at
 * call time, so a later set changes only later lookups.
 */
public class DefaultRequestParams implements MatchProvider {
    /**
     * Null until init runs; getAppName, getConnectionType and getPackageName hand it to Utils,
     * while getDeviceType and getLocale use AppUtils' context instead.
     */
    private Context context;

    // ===================== 请求参数字段 =====================
    private int appVersionCode;
    private int pullType;
    private int microsoftPage;
    private int mappingVersionCode;

    /**
     * All six start null and are filled by setScheme (1), setSessionId (2), setOsName (3), setTag
     * (4), setLocale (5) and setBody (6); getValue returns each under its own field name.
     */
    private String customParameterArray1;
    private String customParameterArray2;
    private String customParameterArray3;
    private String customParameterArray4;
    private String customParameterArray5;
    private String customParameterArray6;

    /**
     * All start null and are filled by setDeviceId (1), setEndpoint (2), setOsVersion (3),
     * setModel (4), setMethod (5), setQueryParam (6), setContentType (7), setVersion (8) and
     * setCookie (9).
     */
    private String customParameter1;
    private String customParameter2;
    private String customParameter3;
    private String customParameter4;
    private String customParameter5;
    private String customParameter6;
    private String customParameter7;
    private String customParameter8;
    private String customParameter9;

    /**
     * Filled by setSecret (no suffix), setOrigin (1), setLabel (2), setUserAgent (3),
     * setAppVersion(String) (4), setBrand (5) and setCarrier (6); each stays null until its setter
     * runs.
     */
    private String customParameterJsonObj;
    private String customParameterJsonObj1;
    private String customParameterJsonObj2;
    private String customParameterJsonObj3;
    private String customParameterJsonObj4;
    private String customParameterJsonObj5;
    private String customParameterJsonObj6;

    /**
     * These four start as "", so getValue yields "" for them before any setter runs, whereas the
     * null-initialized strings above yield null.
     */
    private String returnValue = "";
    private String returnValueFirst = "";
    private String returnValueLast = "";
    private String viewTag = "";

    /**
     * requestSource is never returned by getValue; it only forms part of the data-box key read by
     * getToken.
     */
    private String customParameter;
    private String customParameterArray;
    private String versionName;
    private String requestSource;

    /**
     * page starts at 0 and the other counters at 1; they are set by setStatusCode, setOffset,
     * setLevel, setLimit and setRetryCount respectively.
     */
    private int page = 0;
    private int refreshCount = 1;
    private int upLoadCount = 1;
    private int recommendedType = 1;
    private int navbarId = 1;

    /**
     * Stays null until setItems runs, so the "navbarIds" key then yields the text "null".
     */
    private JSONArray navbarIds;

    /**
     * before, lastNewsId and since start as "", while supportMedia starts null.
     */
    private String before = "";
    private String lastNewsId = "";
    private String since = "";
    private String supportMedia;

    // ===================== 初始化 =====================
    @Override
    public void init(Context context) {
        // Stores the context for the Utils calls that take one; calling those getters before init
        // passes them null.
        this.context = context;
    }

    // ===================== setter =====================

    @Override
    public void setLevel(int upLoadCount) {
        // Read back under "upLoadCount"; the default is 1.
        this.upLoadCount = upLoadCount;
    }

    /**
     * Both values are readable under two key spellings in getValue: "appVersionCode"/"versionCode"
     * and "appVersionName"/"versionName".
     */
    @Override
    public void setAppVersion(int appVersionCode, String appVersionName) {
        this.appVersionCode = appVersionCode;
        this.versionName = appVersionName;
    }

    /**
     * Returned under the key "customParameter".
     */
    @Override
    public void setAccessToken(String accessToken) {
        customParameter = accessToken;
    }

    @Override
    public void setMappingVersionCode(int mappingVersionCode) {
        this.mappingVersionCode = mappingVersionCode;
    }

    /**
     * The value lands in pullType and is read back under "pullType" as decimal text, e.g. 30 gives
     * "30".
     */
    @Override
    public void setTimeoutSeconds(int timeoutSeconds) {
        pullType = timeoutSeconds;
    }

    /**
     * Read back under the key "lastNewsId".
     */
    @Override
    public void setRegion(String region) {
        lastNewsId = region;
    }

    @Override
    public void setDeviceId(String deviceId) {
        customParameter1 = deviceId;
    }

    @Override
    public void setOsVersion(String osVersion) {
        customParameter3 = osVersion;
    }

    @Override
    public void setModel(String model) {
        customParameter4 = model;
    }

    @Override
    public void setMethod(String method) {
        customParameter5 = method;
    }

    /**
     * Logged in full, unlike the token, then used by getToken to pick the per-source data-box
     * entry.
     */
    @Override
    public void setRequestSource(String requestSource) {
        MappingLog.d("setRequestSource: " + requestSource);
        this.requestSource = requestSource;
    }

    @Override
    public void setQueryParam(String queryParam) {
        customParameter6 = queryParam;
    }

    @Override
    public void setContentType(String contentType) {
        customParameter7 = contentType;
    }

    @Override
    public void setVersion(String version) {
        customParameter8 = version;
    }

    @Override
    public void setReferer(String referer) {
        // Read back under "supportMedia".
        supportMedia = referer;
    }

    @Override
    public void setUserAgent(String userAgent) {
        customParameterJsonObj3 = userAgent;
    }

    @Override
    public void setRetryCount(int retryCount) {
        // Read back under "navbarId" as decimal text.
        navbarId = retryCount;
    }

    @Override
    public void setOffset(int offset) {
        // Read back under "refreshCount", replacing the default of 1.
        refreshCount = offset;
    }

    @Override
    public void setItems(List items) {
        // Round-trips through JSON text so any list becomes a fastjson JSONArray. For example, a
        // list of 3 and 7 becomes a JSONArray that getValue later prints as "[3,7]".
        navbarIds = JSON.parseArray(JSON.toJSONString(items));
    }

    @Override
    public void setKeyName(String keyName) {
        // Read back under "returnValue".
        returnValue = keyName;
    }

    @Override
    public void setHeader(String header) {
        // Read back under "since".
        since = header;
    }

    @Override
    public void setPort(String port) {
        // Read back under "before".
        before = port;
    }

    @Override
    public void setHost(String host) {
        // Read back under "returnValueLast".
        returnValueLast = host;
    }

    @Override
    public void setSecret(String secret) {
        customParameterJsonObj = secret;
    }

    @Override
    public void setToken(String token) {
        // Read back under "returnValueFirst". The "token" key does not read this field; it reads
        // the data box through getToken.
        returnValueFirst = token;
    }

    @Override
    public void setStatusCode(int statusCode) {
        // Read back under "page", replacing the default of 0.
        page = statusCode;
    }

    @Override
    public void setTag(String tag) {
        customParameterArray4 = tag;
    }

    @Override
    public void setAccept(String viewTag) {
        // Read back under "viewTag".
        this.viewTag = viewTag;
    }

    @Override
    public void setCustomParameterArray(String customParameterArray) {
        this.customParameterArray = customParameterArray;
    }

    @Override
    public void setOsName(String osName) {
        customParameterArray3 = osName;
    }

    @Override
    public void setSessionId(String sessionId) {
        customParameterArray2 = sessionId;
    }

    @Override
    public void setLocale(String locale) {
        customParameterArray5 = locale;
    }

    @Override
    public void setBrand(String brand) {
        customParameterJsonObj5 = brand;
    }

    @Override
    public void setAppVersion(String appVersion) {
        // This one-argument overload fills customParameterJsonObj4, not versionName, so it does
        // not affect the "appVersionName" key.
        customParameterJsonObj4 = appVersion;
    }

    @Override
    public void setOrigin(String origin) {
        customParameterJsonObj1 = origin;
    }

    @Override
    public void setLabel(String customParameterJsonObj2) {
        this.customParameterJsonObj2 = customParameterJsonObj2;
    }

    @Override
    public void setLimit(int limit) {
        // Read back under "recommendedType".
        this.recommendedType = limit;
    }

    @Override
    public void setScheme(String scheme) {
        customParameterArray1 = scheme;
    }

    @Override
    public void setCookie(String cookie) {
        customParameter9 = cookie;
    }

    @Override
    public void setEndpoint(String endpoint) {
        customParameter2 = endpoint;
    }

    @Override
    public void setCarrier(String carrier) {
        customParameterJsonObj6 = carrier;
    }

    @Override
    public void setBody(String body) {
        customParameterArray6 = body;
    }

    @Override
    public void setMaxRetries(int maxRetries) {
        // Read back under "microsoftPage".
        this.microsoftPage = maxRetries;
    }

    // ===================== getter =====================
    public String getAppName() {
        // Depends on the context from init.
        return Utils.getAppName(context);
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return versionName;
    }

    public String getOobeCountry() {
        return Utils.getOobeCountry();
    }

    public String getAndroidId() {
        return Utils.getANDROID_ID();
    }

    public String getCustomParameter() {
        return customParameter;
    }

    public String getCustomParameter1() {
        return customParameter1;
    }

    public String getCustomParameter2() {
        return customParameter2;
    }

    public String getCustomParameter3() {
        return customParameter3;
    }

    public String getCustomParameter4() {
        return customParameter4;
    }

    public String getCustomParameter5() {
        return customParameter5;
    }

    public String getCustomParameter6() {
        return customParameter6;
    }

    public String getCustomParameter7() {
        return customParameter7;
    }

    public String getCustomParameter8() {
        return customParameter8;
    }

    public String getCustomParameter9() {
        return customParameter9;
    }

    public String getGaid() {
        return Utils.getGAID();
    }

    public int getHeight() {
        return Utils.getScreenHeight();
    }

    public String getImei() {
        return Utils.getIMEI();
    }

    public String getImsi() {
        return Utils.getIMSI();
    }

    public String getIp() {
        return Utils.getIPAddress(true);
    }

    public String getMcc() {
        return Utils.getCountryCode();
    }

    public String getMake() {
        return Build.MANUFACTURER;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public int getMappingVersionCode() {
        return mappingVersionCode;
    }

    public int getPage() {
        return page;
    }

    public String getPartner() {
        // The "partner" key always yields this empty string.
        return "";
    }

    public int getPullType() {
        return pullType;
    }

    public String getToken() {
        // The token is stored per request source, so setRequestSource must run first. If requestSource is
        // still null, string concatenation reads the key "key_init_request_tokennull".
        String token = LockScreenSettings.getDataBox().getString("key_init_request_token" + requestSource);
        // The token value itself is never logged; a non-empty token shows as "***" and an empty or
        // null one as nothing.
        MappingLog.d("getTokenBySource token：" + (TextUtils.isEmpty(token) ? "" : "***") + " ,requestSource: " + requestSource);
        return token;
    }

    public int getWidth() {
        return Utils.getScreenWidth();
    }

    public int getMicrosoftPage() {
        return microsoftPage;
    }

    public long getCurrentTime() {
        return java.lang.System.currentTimeMillis();
    }

    public String getCustomParameterArray() {
        return customParameterArray;
    }

    public String getCustomParameterArray1() {
        return customParameterArray1;
    }

    public String getCustomParameterArray2() {
        return customParameterArray2;
    }

    public String getCustomParameterArray3() {
        return customParameterArray3;
    }

    public String getCustomParameterArray4() {
        return customParameterArray4;
    }

    public String getCustomParameterArray5() {
        return customParameterArray5;
    }

    public String getCustomParameterArray6() {
        return customParameterArray6;
    }

    public String getCustomParameterJsonObj() {
        return customParameterJsonObj;
    }

    public String getCustomParameterJsonObj1() {
        return customParameterJsonObj1;
    }

    public String getCustomParameterJsonObj2() {
        return customParameterJsonObj2;
    }

    public String getCustomParameterJsonObj3() {
        return customParameterJsonObj3;
    }

    public String getCustomParameterJsonObj4() {
        return customParameterJsonObj4;
    }

    public String getCustomParameterJsonObj5() {
        return customParameterJsonObj5;
    }

    public String getCustomParameterJsonObj6() {
        return customParameterJsonObj6;
    }

    public int getDeviceType() {
        // Returns 5 when DeviceUtils reports a tablet for the AppUtils context, otherwise 4.
        return DeviceUtils.isTablet(AppUtils.getAppContext()) ? 5 : 4;
    }

    public String getHardWareVersion() {
        return Build.DISPLAY;
    }

    public String getSupportMedia() {
        return supportMedia;
    }

    public String getLastNewsId() {
        return lastNewsId;
    }

    public String getBefore() {
        return before;
    }

    public String getSince() {
        return since;
    }

    public String getViewTag() {
        return viewTag;
    }

    // Lowercase hex SHA-1 of the input, or null if hashing fails
    private String sha1Hex(String input) {
        try {
            // SHA-1 gives a 20-byte digest, so the loop below produces 40 hex characters.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(input.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; ++i) {
                // The mask is needed because bytes are signed. For -1 (0xFF), digest[i] >>> 4 on
                // the promoted int gives 0x0FFFFFFF, and & 0xf reduces it to 15, which is written
                // as 'f'.
                int v = (digest[i] >>> 4) & 0xf;
                // The first pass writes the high nibble, then v is reloaded with the low nibble
                // for the second pass. For byte 0x3A this writes '3' and then 'a', since 10 maps
                // to 'a' + 0.
                for(int cnt = 0; cnt <= 1; cnt++) {
                    if (v >= 0 && v <= 9) {
                        sb.append((char) ('0' + v) );
                    } else {
                        sb.append((char) ('a' + v - 10));
                    }
                    v = digest[i] & 0xf;
                }
            }
            return sb.toString();
        } catch (Throwable e) {
            return null;
        }
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public float getLat() {
        // Latitude and longitude are constant zeros; through getValue a float 0 becomes the text
        // "0.0".
        return 0;
    }

    public float getLon() {
        return 0;
    }

    public String getCpu() {
        return Utils.getCpu();
    }

    public String getUserAgent() {
        return Utils.ua();
    }

    public String getLanguage() {
        return Utils.getLanguage();
    }

    public String getReturnValue() {
        return returnValue;
    }

    public String getReturnValueFirst() {
        return returnValueFirst;
    }

    public String getReturnValueLast() {
        return returnValueLast;
    }

    public JSONArray getNavbarIds() {
        return navbarIds;
    }

    public int getUpLoadCount() {
        return upLoadCount;
    }

    public int getNavbarId() {
        return navbarId;
    }

    public int getAge() {
        // The "age" and "gender" keys always yield "0".
        return 0;
    }

    public int getGender() {
        return 0;
    }

    public int getConnectionType() {
        // Uses the init context, so init must run before this lookup.
        return Utils.connetType(context);
    }

    public int getPpi() {
        return Utils.getScreenDPI();
    }

    public int getRealMetricHeight() {
        return Utils.getRealMetricHeight();
    }

    public int getRealMetricWidth() {
        return Utils.getRealMetricWidth();
    }

    public String getRequestId() {
        // Plain concatenation with no separator. A GAID "abc" at millisecond 12345 gives
        // "abc12345", and a null GAID would appear as the text "null" followed by the millisecond
        // count.
        return Utils.getGAID() + System.currentTimeMillis();
    }

    public String getCountryCode() {
        return Utils.country();
    }

    public Locale getLocale() {
        // This reads AppUtils' context, not the one passed to init.
        return Utils.getCurrentLocale(AppUtils.getAppContext());
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getOsVersionLevel() {
        return Build.VERSION.SDK_INT;
    }

    public int getOrientation() {
        // The "orientation" key always yields "1".
        return 1;
    }

    public String getResolution() {
        // Width first, joined by '*': a 1080-wide, 2400-high screen gives "1080*2400".
        return getWidth() + "*" + getHeight();
    }

    public int getRecommendedType() {
        return recommendedType;
    }

    public String getSimpleDateFormatTime() {
        return DateUtil.getDateToString(System.currentTimeMillis(), "");
    }

    private String getLocaleLangCountry() {
        // Reads the JVM default locale at call time. Language "en" with country "US" gives
        // "en_US", and an empty country gives "en_".
        return java.util.Locale.getDefault().getLanguage() + "_" + java.util.Locale.getDefault().getCountry();
    }

    private String getServerCountryCode() {
        // A server-supplied country stored in the data box wins. When it is null or empty, the
        // OOBE country is used.
        String serverCountryCode = LockScreenSettings.getDataBox().getString("key_server_country_code");
        return TextUtils.isEmpty(serverCountryCode) ? getOobeCountry() : serverCountryCode;
    }

    private String getServerMcc() {
        // Same fallback rule as the country: the stored server MCC is used, or the device MCC when
        // it is null or empty.
        String serverMcc = LockScreenSettings.getDataBox().getString("key_server_mcc");
        return TextUtils.isEmpty(serverMcc) ? getMcc() : serverMcc;
    }

    private String getLocaleCountry() {
        return java.util.Locale.getDefault().getCountry();
    }

    private String getLocaleLanguage() {
        return java.util.Locale.getDefault().getLanguage();
    }

    public String getPackageName() {
        // Depends on the context from init.
        return Utils.getPackageName(context);
    }

    private String getDeepLinkHost() {
        // The "deepLinkHost" key always yields "".
        return "";
    }

    private String getHashGaid() {
        String gaid = Utils.getGAID();
        // A null or empty GAID yields "" instead of a hash; otherwise the result is sha1Hex's
        // 40-char lowercase hex, or null if hashing threw.
        return TextUtils.isEmpty(gaid) ? "" : sha1Hex(gaid);
    }

    // ===================== MatchProvider =====================
    // Resolves a mapping key to its current request value; unknown keys give ""
    @Override
    public String getValue(String key) {
        // A Java switch on a null String throws NullPointerException, so callers must pass a
        // non-null key. Matching is exact and case-sensitive.
        switch (key) {
            case "customParameterArray":
                return getCustomParameterArray();
            case "timeZone":
                return Utils.getTimeZone();
            case "returnValueFirst":
                return getReturnValueFirst();
            case "recommendedType":
                // Appending "" turns numbers into decimal text, e.g. recommendedType 1 gives "1".
                return getRecommendedType() + "";
            case "language":
                return getLanguage();
            case "resolution":
                return getResolution();
            case "supportMedia":
                return getSupportMedia();
            case "customParameterJsonObj":
                return getCustomParameterJsonObj();
            case "returnValue":
                return getReturnValue();
            case "countryCode":
                return getCountryCode();
            case "orientation":
                return getOrientation() + "";
            case "microsoftPage":
                return getMicrosoftPage() + "";
            case "before":
                return getBefore();
            case "localeLangCountry":
                return getLocaleLangCountry() + "";
            case "upLoadCount":
                return getUpLoadCount() + "";
            case "gender":
                return getGender() + "";
            case "height":
                return getHeight() + "";
            case "realMetricWidth":
                return getRealMetricWidth() + "";
            case "locale":
                // Uses Locale.toString, so a locale built from "en" and "US" becomes "en_US".
                return getLocale() + "";
            case "appName":
                return getAppName();
            case "partner":
                return getPartner();
            case "oobeCountry":
                return getOobeCountry();
            case "appVersionCode":
            // Both key spellings read the same value set through setAppVersion. The same holds for
            // "appVersionName" and "versionName".
            case "versionCode":
                return getAppVersionCode() + "";
            case "appVersionName":
            case "versionName":
                return getAppVersionName();
            case "serverCountryCode":
                // The appended "" turns a null result into the text "null" rather than leaving it
                // null.
                return getServerCountryCode() + "";
            case "hardWareVersion":
                return getHardWareVersion();
            case "customParameterJsonObj1":
                return getCustomParameterJsonObj1();
            case "customParameterJsonObj2":
                return getCustomParameterJsonObj2();
            case "customParameterJsonObj3":
                return getCustomParameterJsonObj3();
            case "customParameterJsonObj4":
                return getCustomParameterJsonObj4();
            case "customParameterJsonObj5":
                return getCustomParameterJsonObj5();
            case "customParameterJsonObj6":
                return getCustomParameterJsonObj6();
            case "serverMcc":
                return getServerMcc() + "";
            case "customParameterArray1":
                return getCustomParameterArray1();
            case "customParameterArray2":
                return getCustomParameterArray2();
            case "customParameterArray3":
                return getCustomParameterArray3();
            case "customParameterArray4":
                return getCustomParameterArray4();
            case "customParameterArray5":
                return getCustomParameterArray5();
            case "customParameterArray6":
                return getCustomParameterArray6();
            case "refreshCount":
                return getRefreshCount() + "";
            case "ip":
                return getIp();
            case "age":
                return getAge() + "";
            case "cpu":
                return getCpu();
            case "lat":
                return getLat() + "";
            case "lon":
                return getLon() + "";
            case "mcc":
                return getMcc();
            case "ppi":
                return getPpi() + "";
            case "gaid":
                return getGaid();
            case "imei":
                return getImei();
            case "imsi":
                return getImsi();
            case "make":
                return getMake();
            case "page":
                return getPage() + "";
            case "brand":
                return getBrand();
            case "model":
                return getModel();
            case "since":
                return getSince();
            case "token":
                // Unlike most keys, this one reads persisted storage and writes a log line on
                // every lookup.
                return getToken();
            case "width":
                return getWidth() + "";
            case "mappingVersionCode":
                return getMappingVersionCode() + "";
            case "hashGaid":
                return getHashGaid();
            case "userAgent":
                return getUserAgent();
            case "osVersionLevel":
                return getOsVersionLevel() + "";
            case "customParameter":
                return getCustomParameter();
            case "viewTag":
                return getViewTag();
            case "navbarIds":
                // Concatenation calls the JSONArray's toString, which gives JSON text. When
                // setItems has not run, the result is the text "null".
                return getNavbarIds() + "";
            case "currentTime":
                // A fresh millisecond timestamp each call, so two lookups in one request can
                // differ.
                return getCurrentTime() + "";
            case "customParameter1":
                return getCustomParameter1();
            case "customParameter2":
                return getCustomParameter2();
            case "customParameter3":
                return getCustomParameter3();
            case "customParameter4":
                return getCustomParameter4();
            case "customParameter5":
                return getCustomParameter5();
            case "customParameter6":
                return getCustomParameter6();
            case "customParameter7":
                return getCustomParameter7();
            case "customParameter8":
                return getCustomParameter8();
            case "customParameter9":
                return getCustomParameter9();
            case "simpleDateFormatTime":
                return getSimpleDateFormatTime();
            case "requestId":
                // Recomputed on each lookup, so repeated "requestId" keys in one request can give
                // different ids.
                return getRequestId();
            case "deviceType":
                return getDeviceType() + "";
            case "packageName":
                return getPackageName();
            case "localeCountry":
                return getLocaleCountry() + "";
            case "androidId":
                return getAndroidId();
            case "returnValueLast":
                return getReturnValueLast();
            case "deepLinkHost":
                return getDeepLinkHost();
            case "localeLanguage":
                return getLocaleLanguage() + "";
            case "connectionType":
                return getConnectionType() + "";
            case "pullType":
                return getPullType() + "";
            case "lastNewsId":
                return getLastNewsId();
            case "osVersion":
                return getOsVersion();
            case "realMetricHeight":
                return getRealMetricHeight() + "";
            case "navbarId":
                return getNavbarId() + "";
            default:
                // Unknown keys, including misspellings, fall through here silently.
                return "";
        }
    }
}
