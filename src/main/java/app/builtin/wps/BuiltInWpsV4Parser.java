/*
 * Serves three wallpapers bundled in the app, addressed by "IN_APP:" resource ids instead of file
 * paths. loadWallpapers copies the static map into the list, and each entry carries its own path
 * id, description id and background color. No BuiltInWpsLang rotation is applied, and the default
 * path is fixed to the first resource id.
 */
package app.builtin.wps;

import app.log.DebugLog;
import app.resids.BuiltInWpCountryIds;
import app.resids.ResourceIdsTriple;

import com.transsion.lockscreen.wps.builtin.bean.BuiltinWp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class BuiltInWpsV4Parser implements BuiltInWpsSource {
    /**
     * HashMap iteration order is unspecified, so the list order need not follow LOCAL1, LOCAL2,
     * LOCAL3.
     */
    private static final Map LOCAL_WALLPAPERS = new HashMap() {
        {
            put("LOCAL1", new LocalWallpaperSpec(ResourceIdsTriple.firstId, BuiltInWpCountryIds.countryId1, "#4CFFCACA"));
            put("LOCAL2", new LocalWallpaperSpec(ResourceIdsTriple.secondId, BuiltInWpCountryIds.countryId2, "#4CB9E9FB"));
            put("LOCAL3", new LocalWallpaperSpec(ResourceIdsTriple.thirdId, BuiltInWpCountryIds.countryId3, "#4CDAA787"));
        }
    };

    /**
     * Unlike the file-based sources, this sets description directly from the spec.
     */
    private static void addWallpaper(List list, String wid, LocalWallpaperSpec spec) {
        BuiltinWp wp = new BuiltinWp();
        wp.source = "local";
        wp.wid = wid;
        wp.type = 2;
        wp.wallpaperPath = "IN_APP:" + spec.pathId;
        wp.description = "IN_APP:" + spec.descId;
        wp.bgRgb = spec.bgRgb;
        list.add(wp);
    }

    @Override
    public final String getDefaultPath() {
        // Returns the same value whether or not any load has happened.
        return "IN_APP:" + ResourceIdsTriple.firstId;
    }

    @Override
    public boolean loadWallpapers(List list, boolean refreshCountry) {
        DebugLog.debug("BuiltInWpsV4", "parseBuiltInWps");
        list.clear();
        // Always succeeds and replaces the list contents with the three map entries.
        LOCAL_WALLPAPERS.forEach((BiConsumer<String, LocalWallpaperSpec>) (wid, spec) -> addWallpaper(list, wid, spec));
        return true;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    /**
     * Holds the resource ids for the image and the description, plus an eight-digit hex color
     * string.
     */
    private static final class LocalWallpaperSpec {
        private final int pathId;
        private final int descId;
        private final String bgRgb;

        public LocalWallpaperSpec(int pathId, int descId, String bgRgb) {
            this.pathId = pathId;
            this.descId = descId;
            this.bgRgb = bgRgb;
        }
    }
}
