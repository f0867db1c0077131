/*
 * Common contract that lets BuiltInWpsParser probe, load and query each wallpaper source.
 */
package app.builtin.wps;

import java.util.List;

interface BuiltInWpsSource {
    String getDefaultPath();

    boolean loadWallpapers(List list, boolean refreshCountry);

    boolean isSupported();
}
