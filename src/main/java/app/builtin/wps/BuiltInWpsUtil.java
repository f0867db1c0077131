/*
 * Helpers shared by the V3 and V5 sources. matchId tests whether a device id appears in a config
 * block's id field. The two parse methods turn a block's "path" array into BuiltinWp objects and
 * differ only in the directory put before each path. That directory comes from static state that
 * the owning source's findConfigFile sets, so the lookup must run before parsing.
 */
package app.builtin.wps;

import android.text.TextUtils;

import app.log.DebugLog;

import com.transsion.lockscreen.wps.builtin.bean.BuiltinWp;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BuiltInWpsUtil {
    // configIds may be a single id or a comma-separated list of ids
    public static boolean matchId(String configIds, String targetId) {
        // An empty or null configIds never matches. With "A,B" and target "B", the split gives
        // ["A","B"] and the second element matches. Elements are compared exactly, so " B" with a
        // leading space would not match.
        boolean matched = false;
        if (!TextUtils.isEmpty(configIds)) {
            if (configIds.contains(",")) {
                String[] split = configIds.split(",");
                int length = split.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    if (targetId.equals(split[i])) {
                        matched = true;
                        break;
                    }
                    i++;
                }
            } else if (targetId.equals(configIds)) {
                matched = true;
            }
        }
        DebugLog.debug("BuiltinUtil", "matchCountryOrColorId configIds:" + configIds + " targetId:" + targetId + " result:" + matched);
        return matched;
    }

    /**
     * Each non-empty path becomes a BuiltinWp whose wid is the bare path and whose wallpaperPath
     * is V3's country directory plus that path. A JSON error, such as a missing "path" or a value
     * that is not an array, is printed and ends parsing. Entries already added stay in list.
     */
    public static void parseCountryWallpapers(JSONObject wpInfo, List list) {
        DebugLog.debug("BuiltinUtil", "parseWpPaths");
        try {
            JSONArray paths = wpInfo.getJSONArray("path");
            int count = paths.length();
            for (int i = 0; i < count; i++) {
                String path = paths.getString(i);
                if (!TextUtils.isEmpty(path)) {
                    BuiltinWp wp = new BuiltinWp();
                    wp.wid = path;
                    wp.type = 2;
                    wp.wallpaperPath = BuiltInWpsV3Parser.getCountryDir() + path;
                    wp.source = "local";
                    list.add(wp);
                    DebugLog.debug("BuiltinUtil", "parseWpPaths:" + wp.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like parseCountryWallpapers but uses V5's directory as the prefix. After a tr_region
     * hit, for example, the path becomes "tr_region/etc/asset/magazine/" plus the entry.
     */
    public static void parseTrWallpapers(JSONObject wpInfo, List list) {
        DebugLog.debug("BuiltinUtil", "parseWpPaths");
        try {
            JSONArray paths = wpInfo.getJSONArray("path");
            int count = paths.length();
            for (int i = 0; i < count; i++) {
                String path = paths.getString(i);
                if (!TextUtils.isEmpty(path)) {
                    BuiltinWp wp = new BuiltinWp();
                    wp.wid = path;
                    wp.type = 2;
                    wp.wallpaperPath = BuiltInWpsV5Parser.getWallpaperDir() + path;
                    wp.source = "local";
                    list.add(wp);
                    DebugLog.debug("BuiltinUtil", "parseWpPaths:" + wp.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
