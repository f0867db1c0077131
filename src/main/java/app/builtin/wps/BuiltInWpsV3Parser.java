/*
 * Loads region-specific built-in wallpapers from an XML config in a theme directory. It picks one
 * "wallpaper-info" block by matching the device's country and color. The static country, nvColor
 * and countryColor fields are shared with V5, which calls refreshCountry and reads them.
 * getCountryDir gives BuiltInWpsUtil its path prefix from activeDir, so findConfigFile must run
 * before parsing. Matching tries country-color, then country, then color, then the "default"
 * country id, and the first block that matches supplies the wallpapers.
 */
package app.builtin.wps;

import android.text.TextUtils;
import android.util.Log;

import app.content.XmlToJsonConverter;
import app.log.DebugLog;
import app.magazine.MgzFileUtil;
import com.transsion.magazineservice.dumper.Dumper.SystemProperties;

import com.transsion.jsonMapping.utils.Utils;
import com.transsion.lockscreen.common.bean.MgzWallpaper;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuiltInWpsV3Parser implements BuiltInWpsSource {
    /**
     * Read once when the class loads. When set, it replaces both directory names.
     */
    private static final String themePartition = SystemProperties.get("ro.product.theme_tran_partition", null);
    private static final String productDir = TextUtils.isEmpty(themePartition) ? "product" : themePartition;
    private static final String systemDir = TextUtils.isEmpty(themePartition) ? "system" : themePartition;
    /**
     * Set by findConfigFile to the directory that held the config. Until then, getCountryDir
     * returns "/theme/lockscreen/magazine/country/" with no prefix.
     */
    private static String activeDir = "";
    private String defaultPath = null;

    /**
     * Read once when the class loads; it is an empty string when the property is absent.
     */
    public static String nvColor = SystemProperties.get("sys.transsion.nvcolor", "");
    /**
     * Filled on demand by refreshCountry. An empty value means the country has not been read yet.
     */
    public static String country = "";
    /**
     * country and nvColor joined by a hyphen. Country A with color B gives "A-B", and with no
     * color it ends in a bare hyphen.
     */
    public static String countryColor = "";

    private static File findConfigFile() {
        File productFile = new File(productDir + "/theme/lockscreen/magazine/country/wallpaper_cfg.xml");
        if (productFile.exists()) {
            activeDir = productDir;
            return productFile;
        }
        File systemFile = new File(systemDir + "/theme/lockscreen/magazine/country/wallpaper_cfg.xml");
        if (systemFile.exists()) {
            activeDir = systemDir;
            return systemFile;
        }
        return null;
    }

    protected static String getCountryDir() {
        return activeDir + "/theme/lockscreen/magazine/country/";
    }

    /**
     * Looks up the country only when none is cached or refresh is true. An empty result becomes
     * "default", which then matches blocks whose country-id lists "default". countryColor is
     * rebuilt in the same step, while nvColor keeps its class-load value.
     */
    public static void refreshCountry(boolean refresh) {
        if (TextUtils.isEmpty(country) || refresh) {
            country = Utils.getOobeCountry();
            if (TextUtils.isEmpty(country)) {
                country = "default";
            }
            countryColor = country + "-" + nvColor;
        }
    }

    @Override
    public String getDefaultPath() {
        return defaultPath;
    }

    @Override
    public boolean loadWallpapers(List list, boolean refreshCountry) {
        DebugLog.debug("BuiltInWpsV3", "parseBuiltInWps() refreshCountry:" + refreshCountry);
        File configFile = findConfigFile();
        if (configFile == null) {
            DebugLog.debug("BuiltInWpsV3", "parseBuiltInWps() config is null");
            return false;
        }
        String configStr = MgzFileUtil.readFilePath(configFile.getAbsolutePath());
        if (TextUtils.isEmpty(configStr)) {
            DebugLog.debug("BuiltInWpsV3", "parseBuiltInWps() config str is empty");
            return false;
        }
        String jsonStr = null;
        try {
            jsonStr = XmlToJsonConverter.convert(configStr).toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (TextUtils.isEmpty(jsonStr)) {
            DebugLog.debug("BuiltInWpsV3", "parseBuiltInWps() config to json str error");
            return false;
        }
        DebugLog.info("BuiltInWpsV3", "parseBuiltInWps() config:" + jsonStr);
        // Must run before matching, because the comparisons below read the static country fields.
        refreshCountry(refreshCountry);
        list.clear();
        try {
            JSONObject rootObj = new JSONObject(jsonStr).getJSONObject("Document");
            // optJSONObject returns null when "wallpaper-info" is an array rather than an object.
            // The else branch handles that case of several blocks.
            JSONObject wpInfo = rootObj.optJSONObject("wallpaper-info");
            if (wpInfo != null) {
                // match order: country-color, country, color, then default
                boolean matchCountryColor = BuiltInWpsUtil.matchId(wpInfo.optString("countrytocolor-id"), countryColor);
                boolean matchCountry = false;
                boolean matchColor = false;
                boolean matchDefault = false;
                // A single block is either used or skipped. The match levels decide only whether
                // it loads, not which paths load.
                if (!matchCountryColor) {
                    String countryId = wpInfo.optString("country-id");
                    matchCountry = BuiltInWpsUtil.matchId(countryId, country);
                    if (!matchCountry) {
                        matchColor = BuiltInWpsUtil.matchId(wpInfo.optString("color-id"), nvColor);
                        if (!matchColor) {
                            matchDefault = BuiltInWpsUtil.matchId(countryId, "default");
                        }
                    }
                }
                if (matchCountryColor || matchCountry || matchColor || matchDefault) {
                    BuiltInWpsUtil.parseCountryWallpapers(wpInfo, list);
                } else {
                    // Nothing is added, so the empty-list check below fails the load.
                    Log.e("BuiltInWpsV3", "parseBuiltInWps3 shouldn't happen match nothing");
                }
            } else {
                // With several blocks, each level scans all of them before the next level is
                // tried. A country match in a later block therefore beats a color match in an
                // earlier one.
                JSONArray wpInfoArr = rootObj.getJSONArray("wallpaper-info");
                int count = wpInfoArr.length();
                boolean matchCountryColor = false;
                for (int i = 0; i < count; i++) {
                    JSONObject item = wpInfoArr.getJSONObject(i);
                    String ccId = item.optString("countrytocolor-id");
                    if (!TextUtils.isEmpty(ccId) && BuiltInWpsUtil.matchId(ccId, countryColor)) {
                        BuiltInWpsUtil.parseCountryWallpapers(item, list);
                        matchCountryColor = true;
                        break;
                    }
                }
                if (!matchCountryColor) {
                    boolean matchCountry = false;
                    for (int i = 0; i < count; i++) {
                        JSONObject item = wpInfoArr.getJSONObject(i);
                        if (BuiltInWpsUtil.matchId(item.optString("country-id"), country)) {
                            BuiltInWpsUtil.parseCountryWallpapers(item, list);
                            matchCountry = true;
                            break;
                        }
                    }
                    if (!matchCountry) {
                        boolean matchColor = false;
                        for (int i = 0; i < count; i++) {
                            JSONObject item = wpInfoArr.getJSONObject(i);
                            if (BuiltInWpsUtil.matchId(item.optString("color-id"), nvColor)) {
                                BuiltInWpsUtil.parseCountryWallpapers(item, list);
                                matchColor = true;
                                break;
                            }
                        }
                        if (!matchColor) {
                            // Last resort is a block whose country-id lists "default". If none
                            // does, the list stays empty and the load fails.
                            for (int i = 0; i < count; i++) {
                                JSONObject item = wpInfoArr.getJSONObject(i);
                                if (BuiltInWpsUtil.matchId(item.optString("country-id"), "default")) {
                                    BuiltInWpsUtil.parseCountryWallpapers(item, list);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any error, including a missing "Document" root or a non-array "wallpaper-info",
            // fails the load.
            t.printStackTrace();
            DebugLog.error("BuiltInWpsV3", "parseBuiltInWps should not happen");
            return false;
        }
        if (list.isEmpty()) {
            DebugLog.debug("BuiltInWpsV3", "parseBuiltInWps wps is empty");
            return false;
        }
        // The first path of the matched block becomes the default. Paths keep the block's order
        // here, not the reverse order V1 and V2 use.
        defaultPath = ((MgzWallpaper) list.get(0)).wallpaperPath;
        BuiltInWpsLang.applyDefaultDescriptions(list);
        return true;
    }

    @Override
    public boolean isSupported() {
        File configFile = findConfigFile();
        DebugLog.debug("BuiltInWpsV3", "support():" + (configFile != null));
        return configFile != null;
    }
}
