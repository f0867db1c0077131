/*
 * Starts wallpaper sync on the WallpaperExecutors.io executor so callers return at once: updateAll
 * asks OnlineSyncUtil for a ribbon switch with clear set and an empty source, updateFor without
 * clear for one source.
 */
package com.transsion.magazineservice.creative;

import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

public abstract class CreativeTaskUtil {
    private static void updateWallpapers(boolean clear, String src) {
        OnlineSyncUtil.getInstance().requestRibbonSwitch(clear, src);
    }

    private static void updateAsync(boolean clear, String src) {
        WallpaperExecutors.io.execute(() -> updateWallpapers(clear, src));
    }

    public static void updateAll() {
        updateAsync(true, "");
    }

    public static void updateFor(String src) {
        updateAsync(false, src);
    }
}
