/*
 * Loads built-in wallpapers from a JSON config in a theme directory, checking the product
 * directory before the system directory. When the partition property is set, both directory names
 * become that one value; otherwise they are "product" and "system". Entries of the "magazine"
 * array are added in reverse order, and the first becomes the default path. BuiltInWpsLang then
 * rotates in descriptions.
 */
package app.builtin.wps;

import android.text.TextUtils;

import app.log.DebugLog;
import app.magazine.MgzFileUtil;
import com.transsion.magazineservice.dumper.Dumper.SystemProperties;

import com.transsion.lockscreen.common.bean.MgzWallpaper;
import com.transsion.lockscreen.wps.builtin.bean.BuiltinWp;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuiltInWpsV2Parser implements BuiltInWpsSource {
    /**
     * Read once when the class loads. A null or empty result means the property is unset.
     */
    private static final String themePartition = SystemProperties.get("ro.product.theme_tran_partition", null);
    private static final String productDir = TextUtils.isEmpty(themePartition) ? "product" : themePartition;
    private static final String systemDir = TextUtils.isEmpty(themePartition) ? "system" : themePartition;
    /**
     * Records which directory held the config at the latest lookup.
     */
    private static String activeDir = "";
    private String defaultPath = null;

    /**
     * The product copy wins, so when both files exist the system copy is ignored. Each call
     * rewrites activeDir.
     */
    public static File findConfigFile() {
        File productFile = new File(productDir + "/theme/lockscreen/magazine/magazine_config.txt");
        if (productFile.exists()) {
            activeDir = productDir;
            return productFile;
        }
        File systemFile = new File(systemDir + "/theme/lockscreen/magazine/magazine_config.txt");
        if (systemFile.exists()) {
            activeDir = systemDir;
            return systemFile;
        }
        return null;
    }

    @Override
    public String getDefaultPath() {
        return defaultPath;
    }

    @Override
    public boolean loadWallpapers(List list, boolean refreshCountry) {
        DebugLog.debug("BuiltInWpsV2", "parseBuiltInWps()");
        File configFile = findConfigFile();
        if (configFile == null) {
            DebugLog.debug("BuiltInWpsV2", "parseBuiltInWps() config is null");
            return false;
        }
        String configStr = MgzFileUtil.readFilePath(configFile.getAbsolutePath());
        if (TextUtils.isEmpty(configStr)) {
            DebugLog.debug("BuiltInWpsV2", "parseBuiltInWps() config str is empty");
            return false;
        }
        // Unlike V1, there is no XML step: the file is parsed directly as a JSON object holding a
        // "magazine" array.
        list.clear();
        try {
            JSONArray jSONArray = new JSONObject(configStr).getJSONArray("magazine");
            // Reverse order, so entries A, B, C load as C, B, A and C becomes the default.
            for (int i = jSONArray.length() - 1; i >= 0; i--) {
                JSONObject object = jSONArray.getJSONObject(i);
                BuiltinWp wp = new BuiltinWp();
                wp.wid = object.getString("wid");
                wp.type = 2;
                wp.wallpaperPath = object.getString("path");
                wp.source = "local";
                list.add(wp);
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key fails the load, possibly after some entries were
            // already added.
            e.printStackTrace();
            DebugLog.error("BuiltInWpsV2", "parseBuiltInWps should not happen");
            return false;
        }
        if (list.isEmpty()) {
            DebugLog.debug("BuiltInWpsV2", "parseBuiltInWps wps is empty");
            return false;
        }
        defaultPath = ((MgzWallpaper) list.get(0)).wallpaperPath;
        BuiltInWpsLang.applyDefaultDescriptions(list);
        return true;
    }

    @Override
    public boolean isSupported() {
        File configFile = findConfigFile();
        DebugLog.debug("BuiltInWpsV2", "support():" + (configFile != null));
        return configFile != null;
    }
}
