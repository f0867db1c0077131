package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in
 * its method signatures, and the SDK 35 android-all jar lacks it, so WallpaperManager can't load
 * under Robolectric without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
