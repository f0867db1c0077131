/*
 * Wraps one call to the activity's static reportAd so that it can be posted as a Runnable. The
 * activity, name, wallpaper list, source and tag are captured at construction and never change.
 */
package app.wallpaper;

import com.transsion.magazineservice.wallpaper.MgzWallpaperActivity;

import java.util.List;

public final class WallpaperActivityTask implements Runnable {
    public final MgzWallpaperActivity activity;
    public final String name;
    public final List wallpapers;
    public final String source;
    public final String tag;

    public WallpaperActivityTask(MgzWallpaperActivity activity, String name, List wallpapers,
                                 String source, String tag) {
        this.activity = activity;
        this.name = name;
        this.wallpapers = wallpapers;
        this.source = source;
        this.tag = tag;
    }

    @Override
    public final void run() {
        // Passes the five captured values through unchanged, each time the task runs.
        MgzWallpaperActivity.reportAd(activity, name, wallpapers, source, tag);
    }
}
