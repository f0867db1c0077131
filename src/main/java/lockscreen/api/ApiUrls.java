/*
 * Builds full lockscreen backend URLs by joining a host, a fixed path and, for some endpoints,
 * query parameters taken from the device. Each getter uses the test host while testMode is set;
 * otherwise getServerHost chooses between two production hosts by an online config flag. testMode
 * starts from AppConfig and can be switched at runtime with setTestMode, which affects every URL
 * built afterwards.
 */
package lockscreen.api;

import android.content.Context;

import app.util.DeviceUtil;

import com.transsion.magazineservice.creative.OnlineSyncUtil;

import analytics.util.OnlineConfigManager;

import app.utils2.AppUtils;

import app.config.AppConfig;

public abstract class ApiUrls {

    /**
     * Read by every getter on each call, so setTestMode changes only URLs built after it; strings
     * already returned keep their host.
     */
    public static boolean testMode = AppConfig.useTestServer;

    private static String getServerHost() {
        String host;

        // Checked on every call, so the production host can change between calls if the online
        // config flag changes.
        if (OnlineConfigManager.isNetworkEnhanceEnabled())
            host = "https://launcher-h3.example";
        else
            host = "https://adaggreg-ali.example";
        return host;
    }

    public static void setTestMode(boolean testMode) {
        ApiUrls.testMode = testMode;
    }

    public static String getSourceUrl() {
        // The path ends in /v4 or /v3 by config; with testMode off, v4 on and the app id in the
        // server range, the result is the test host plus /adAggreg/lockscreen/api/source/v4.
        String url = "/adAggreg/lockscreen/api/source" + (OnlineConfigManager.isApiSourceV4Enabled() ? "/v4" : "/v3");
        // Unlike the other getters, the test host is also chosen when isAppIdInServerRange is
        // true, even with testMode off.
        String host = testMode ? "https://test-launcher.example" :
                (OnlineSyncUtil.isAppIdInServerRange() ? "https://test-launcher.example" : getServerHost());

        return  host + url;
    }

    public static String getIntervalUrl() {
        String url = "/adAggreg/lockscreen/api/interval";
        String host = testMode ? "https://test-launcher.example" : getServerHost();

        StringBuilder urlStr = new StringBuilder();
        // The query carries the device GAID and a fixed channelId package name.
        urlStr.append(host)
                .append(url)
                .append("?gaid=")
                .append(DeviceUtil.getGaid())
                .append("&channelId=")
                .append("com.example.magazineservice.gp");

        return urlStr.toString();
    }

    /**
     * 隐私协议
     */

    public static String getPrivacyAgreementUrl() {
        String host = testMode ? "https://test-launcher.example" : getServerHost();
        String url = "/adaggreg-web/privacyAgreement.html";
        // Application context needed below for the SIM country and app version lookups.
        Context ctx = AppUtils.getAppContext().getApplicationContext();

        StringBuilder urlStr = new StringBuilder();
        urlStr.append(host)
                .append(url)
                .append("?country=")
                .append(DeviceUtil.getSimCountry(ctx))
                .append("&language=")
                .append(DeviceUtil.getLocaleLanguage())
                .append("&version=")
                .append(DeviceUtil.getAppVersionCode(ctx))
                .append("&brand=")
                .append(DeviceUtil.getBrand());

        return urlStr.toString();
    }

    /**
     * Plain host plus path with no query parameters, built the same way as getUpgradeUrl.
     */
    public static String getScaleUrl() {
        String host = testMode ? "https://test-launcher.example" : getServerHost();
        String url = "/adAggreg/api/lockscreenScale";
        StringBuilder sb = new StringBuilder();
        sb.append(host)
                .append(url);

        return sb.toString();
    }


    /**
     * 升级
     */
    public static String getUpgradeUrl() {
        String host = testMode ? "https://test-launcher.example" : getServerHost();
        String url = "/adAggreg/lockscreen/api/upgrade";
        StringBuilder sb = new StringBuilder();
        sb.append(host);
        sb.append(url);
        return sb.toString();
    }

}
