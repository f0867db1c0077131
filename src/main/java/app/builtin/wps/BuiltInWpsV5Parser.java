/*
 * Loads region-specific built-in wallpapers from an XML config found in one of four partition
 * directories. It reuses V3's shared country state and matching rules. findConfigFile sets the
 * static countryDir, which getWallpaperDir turns into the path prefix for
 * BuiltInWpsUtil.parseTrWallpapers, so the lookup must run before parsing. Only a single
 * "wallpaper-info" object is read; the matched block's paths become the list, the first is the
 * default, and BuiltInWpsLang rotates in descriptions.
 */
package app.builtin.wps;

import android.text.TextUtils;
import android.util.Log;

import app.content.XmlToJsonConverter;
import app.log.DebugLog;
import app.magazine.MgzFileUtil;
import app.magazine.OsVersionUtil;

import com.transsion.lockscreen.common.bean.MgzWallpaper;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class BuiltInWpsV5Parser implements BuiltInWpsSource {
    /**
     * Directory prefix with a trailing slash. It stays empty until findConfigFile finds a file and
     * keeps the last hit afterwards.
     */
    public static String countryDir = "";
    private String defaultPath = null;

    /**
     * Probes tr_company, tr_carrier, tr_region and then tr_product, stopping at the first hit. A
     * config in an earlier directory therefore hides later ones.
     */
    public static File findConfigFile() {
        File tr_company = new File("tr_company/etc/vconfig/magazine/wallpaper_cfg.xml");
        if (tr_company.exists()) {
            countryDir = "tr_company/";
            return tr_company;
        }
        File tr_carrier = new File("tr_carrier/etc/vconfig/magazine/wallpaper_cfg.xml");
        if (tr_carrier.exists()) {
            countryDir = "tr_carrier/";
            return tr_carrier;
        }
        File tr_region = new File("tr_region/etc/vconfig/magazine/wallpaper_cfg.xml");
        if (tr_region.exists()) {
            countryDir = "tr_region/";
            return tr_region;
        }
        File tr_product = new File("tr_product/etc/vconfig/magazine/wallpaper_cfg.xml");
        if (tr_product.exists()) {
            countryDir = "tr_product/";
            return tr_product;
        }
        return null;
    }

    /**
     * After a tr_region hit this gives "tr_region/etc/asset/magazine/". Wallpapers sit under
     * etc/asset, while the config sits under etc/vconfig.
     */
    public static String getWallpaperDir() {
        return countryDir + "etc/asset/magazine/";
    }

    @Override
    public String getDefaultPath() {
        return defaultPath;
    }

    @Override
    public boolean loadWallpapers(List list, boolean refreshCountry) {
        DebugLog.debug("BuiltInWpsV5", "parseBuiltInWps() refreshCountry:" + refreshCountry);
        File configFile = findConfigFile();
        if (configFile == null) {
            DebugLog.debug("BuiltInWpsV5", "parseBuiltInWps() config is null");
            return false;
        }
        String configStr = MgzFileUtil.readFilePath(configFile.getAbsolutePath());
        if (TextUtils.isEmpty(configStr)) {
            DebugLog.debug("BuiltInWpsV5", "parseBuiltInWps() config str is empty");
            return false;
        }
        String jsonStr = null;
        try {
            jsonStr = XmlToJsonConverter.convert(configStr).toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (TextUtils.isEmpty(jsonStr)) {
            DebugLog.debug("BuiltInWpsV5", "parseBuiltInWps() config to json str error");
            return false;
        }
        DebugLog.info("BuiltInWpsV5", "parseBuiltInWps() config:" + jsonStr);
        // Updates V3's shared static fields. With refreshCountry false, a country already read by
        // either source is reused.
        BuiltInWpsV3Parser.refreshCountry(refreshCountry);
        list.clear();
        try {
            JSONObject rootObj = new JSONObject(jsonStr).getJSONObject("Document");
            JSONObject wpInfo = rootObj.optJSONObject("wallpaper-info");
            // When "wallpaper-info" is an array, nothing is added and the empty-list check fails
            // the load.
            if (wpInfo != null) {
                // match order: country-color, country, color, then default
                boolean matchCountryColor = BuiltInWpsUtil.matchId(wpInfo.optString("countrytocolor-id"), BuiltInWpsV3Parser.countryColor);
                boolean matchCountry = false;
                boolean matchColor = false;
                boolean matchDefault = false;
                if (!matchCountryColor) {
                    String countryId = wpInfo.optString("country-id");
                    matchCountry = BuiltInWpsUtil.matchId(countryId, BuiltInWpsV3Parser.country);
                    if (!matchCountry) {
                        matchColor = BuiltInWpsUtil.matchId(wpInfo.optString("color-id"), BuiltInWpsV3Parser.nvColor);
                        if (!matchColor) {
                            matchDefault = BuiltInWpsUtil.matchId(countryId, "default");
                        }
                    }
                }
                // Uses the same precedence as V3's single-block case.
                if (matchCountryColor || matchCountry || matchColor || matchDefault) {
                    BuiltInWpsUtil.parseTrWallpapers(wpInfo, list);
                } else {
                    Log.e("BuiltInWpsV5", "parseBuiltInWps5 shouldn't happen match nothing");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            DebugLog.error("BuiltInWpsV5", "parseBuiltInWps should not happen");
            return false;
        }
        if (list.isEmpty()) {
            DebugLog.debug("BuiltInWpsV5", "parseBuiltInWps wps is empty");
            return false;
        }
        defaultPath = ((MgzWallpaper) list.get(0)).wallpaperPath;
        DebugLog.debug("BuiltInWpsV5", "localWallpapers\uff1a " + list);
        BuiltInWpsLang.applyDefaultDescriptions(list);
        return true;
    }

    @Override
    public boolean isSupported() {
        // Depends only on the OS version flag, not on the file. If no config exists,
        // loadWallpapers returns false and BuiltInWpsParser moves on to the next source.
        return OsVersionUtil.isAndroid16OrLater;
    }
}
