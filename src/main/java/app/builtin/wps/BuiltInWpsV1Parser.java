/*
 * Loads built-in wallpapers from a fixed XML description file under /system. BuiltInWpsParser
 * tries this source last. The XML is converted to JSON, and each "magazine" entry becomes a local
 * BuiltinWp of type 2. The first list entry's path is kept as the default, and BuiltInWpsLang then
 * rotates in descriptions. isSupported and loadWallpapers each look up the file on their own.
 */
package app.builtin.wps;

import android.text.TextUtils;

import app.content.XmlConvertException;
import app.content.XmlToJsonConverter;
import app.log.DebugLog;
import app.magazine.MgzFileUtil;

import com.transsion.lockscreen.common.bean.MgzWallpaper;
import com.transsion.lockscreen.wps.builtin.bean.BuiltinWp;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuiltInWpsV1Parser implements BuiltInWpsSource {
    /**
     * Set only by a successful loadWallpapers and null until then. A later failed load keeps the
     * old value.
     */
    private String defaultPath = null;

    public static File findConfigFile() {
        File configFile = new File("/system/theme/lockscreen/magazine/magazine_description.txt");
        if (configFile.exists()) {
            return configFile;
        }
        return null;
    }

    @Override
    public String getDefaultPath() {
        return defaultPath;
    }

    @Override
    public boolean loadWallpapers(List list, boolean refreshCountry) {
        DebugLog.debug("BuiltInWpsV1", "parseBuiltInWps()");
        File configFile = findConfigFile();
        if (configFile == null) {
            DebugLog.debug("BuiltInWpsV1", "parseBuiltInWps() config is null");
            return false;
        }
        String configStr = MgzFileUtil.readFilePath(configFile.getAbsolutePath());
        if (TextUtils.isEmpty(configStr)) {
            DebugLog.debug("BuiltInWpsV1", "parseBuiltInWps() config str is empty");
            return false;
        }
        // A conversion failure leaves jsonStr null, and the emptiness check below treats that as
        // failure.
        String jsonStr = null;
        try {
            jsonStr = XmlToJsonConverter.convert(configStr).toString();
        } catch (XmlConvertException e) {
            e.printStackTrace();
            DebugLog.error("BuiltInWpsV1", "parseBuiltInWps() xml to json error");
        }
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }
        // Cleared only once the config has converted, so an earlier failure leaves the caller's
        // list untouched.
        list.clear();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // "magazine" is either a single object or an array of objects
            JSONObject magazine = jsonObject.optJSONObject("magazine");
            // A single object yields a one-element list. When the value is an array, optJSONObject
            // returns null and the else branch reads it.
            if (magazine != null) {
                BuiltinWp wp = new BuiltinWp();
                wp.wid = magazine.getString("wid");
                wp.type = 2;
                wp.wallpaperPath = magazine.getString("path");
                wp.source = "local";
                list.add(wp);
            } else {
                JSONArray jSONArray = jsonObject.getJSONArray("magazine");
                // Walking backwards puts the last configured entry first, which makes it the
                // default path. For example, entries A, B, C load as C, B, A.
                for (int i = jSONArray.length() - 1; i >= 0; i--) {
                    JSONObject object = jSONArray.getJSONObject(i);
                    BuiltinWp wp2 = new BuiltinWp();
                    wp2.wid = object.getString("wid");
                    wp2.type = 2;
                    wp2.source = "local";
                    wp2.wallpaperPath = object.getString("path");
                    list.add(wp2);
                }
            }
        } catch (JSONException e2) {
            // A missing wid or path fails the load, and entries already added stay in list.
            e2.printStackTrace();
            DebugLog.error("BuiltInWpsV1", "parseBuiltInWps should not happen");
            return false;
        }
        if (list.isEmpty()) {
            DebugLog.debug("BuiltInWpsV1", "parseBuiltInWps wps is empty");
            return false;
        }
        // Taken before descriptions are applied. applyDefaultDescriptions changes only
        // description, so the default path is unaffected.
        defaultPath = ((MgzWallpaper) list.get(0)).wallpaperPath;
        BuiltInWpsLang.applyDefaultDescriptions(list);
        return true;
    }

    @Override
    public boolean isSupported() {
        File configFile = findConfigFile();
        DebugLog.debug("BuiltInWpsV1", "support():" + (configFile != null));
        return configFile != null;
    }
}
