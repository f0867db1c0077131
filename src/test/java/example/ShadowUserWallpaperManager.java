package example;

import android.app.WallpaperManager;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * The phone's wallpaper service as the system UI reaches it, per user: Robolectric serves the
 * public calls only, so the per-user file call the library makes gets the user's set wallpaper.
 */
@Implements(WallpaperManager.class)
public class ShadowUserWallpaperManager extends ShadowWallpaperManager {

    @Implementation
    protected ParcelFileDescriptor getWallpaperFile(int which, int userId) {
        return getWallpaperFile(which);
    }
}
