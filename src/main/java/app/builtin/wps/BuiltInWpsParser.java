/*
 * Finds the first built-in wallpaper source that loads and caches it. loadBuiltInWps first retries
 * the cached source, then tries V5, V4, V3, V2 and V1 in that order. The winner goes into the
 * static cachedParser, so later loads and getDefaultWpPath reuse it. getDefaultWpPath asks the
 * cached source for its default path; when nothing is cached, it first runs a full load into a
 * throwaway list, which can also set the cache.
 */
package app.builtin.wps;

import android.util.Log;

import app.log.DebugLog;

import com.transsion.lockscreen.common.bean.MgzWallpaper;

import java.util.ArrayList;
import java.util.List;

public abstract class BuiltInWpsParser {
    /**
     * Written only by loadBuiltInWps after a successful load and never cleared here. Because it is
     * static, every caller shares the same choice.
     */
    private static BuiltInWpsSource cachedParser;

    /**
     * With no cached source, the load runs with refreshCountry false. It yields the first
     * wallpaper's path, or null when every source fails.
     */
    public static String getDefaultWpPath() {
        String defaultPath;
        BuiltInWpsSource parser = cachedParser;
        if (parser != null) {
            defaultPath = parser.getDefaultPath();
        } else {
            ArrayList wps = new ArrayList();
            loadBuiltInWps(wps, false);
            if (!wps.isEmpty()) {
                defaultPath = ((MgzWallpaper) wps.get(0)).wallpaperPath;
            } else {
                defaultPath = null;
            }
        }
        DebugLog.debug("BuiltInWpsParser", "getDefaultWpPath():" + defaultPath);
        return defaultPath;
    }

    /**
     * Returns true at the first source that loads and fills list. refreshCountry is passed through
     * so the V3 and V5 sources can look up the country again.
     */
    public static boolean loadBuiltInWps(List list, boolean refreshCountry) {
        BuiltInWpsSource parser = cachedParser;
        // If the cached source now fails, control falls through to the full search, which may
        // cache a different source.
        if (parser != null && parser.loadWallpapers(list, refreshCountry)) {
            DebugLog.debug("BuiltInWpsParser", "loadBuildInWps() cache ok");
            return true;
        }

        // try the config formats from v5 down to v1, caching the first that loads
        BuiltInWpsSource v5Parser2 = new BuiltInWpsV5Parser();
        if (v5Parser2.isSupported() && v5Parser2.loadWallpapers(list, refreshCountry)) {
            DebugLog.debug("BuiltInWpsParser", "loadBuildInWps() v5 ok");
            cachedParser = v5Parser2;
            return true;
        }

        BuiltInWpsSource v4Parser2 = new BuiltInWpsV4Parser();
        if (v4Parser2.isSupported() && v4Parser2.loadWallpapers(list, refreshCountry)) {
            DebugLog.debug("BuiltInWpsParser", "loadBuildInWps() v4 ok");
            cachedParser = v4Parser2;
            return true;
        }

        BuiltInWpsSource v3Parser2 = new BuiltInWpsV3Parser();
        if (v3Parser2.isSupported() && v3Parser2.loadWallpapers(list, refreshCountry)) {
            DebugLog.debug("BuiltInWpsParser", "loadBuildInWps() v3 ok");
            cachedParser = v3Parser2;
            return true;
        }

        BuiltInWpsSource v2Parser2 = new BuiltInWpsV2Parser();
        if (v2Parser2.isSupported() && v2Parser2.loadWallpapers(list, refreshCountry)) {
            DebugLog.debug("BuiltInWpsParser", "loadBuildInWps() v2 ok");
            cachedParser = v2Parser2;
            return true;
        }

        BuiltInWpsSource v1Parser2 = new BuiltInWpsV1Parser();
        if (v1Parser2.isSupported() && v1Parser2.loadWallpapers(list, refreshCountry)) {
            DebugLog.debug("BuiltInWpsParser", "loadBuildInWps() v1 ok");
            cachedParser = v1Parser2;
            return true;
        }
        // Every source failed. cachedParser keeps its earlier value, and list holds whatever the
        // last source that ran left in it.
        Log.d("BuiltInWpsParser", "loadBuildInWps() error");
        return false;
    }
}
