package drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A decoded wallpaper together with the path it was decoded from. Its size is the bitmap's in
 * pixels.
 */
public class WallpaperDrawable extends BitmapDrawable {
    private final String path;

    public WallpaperDrawable(Bitmap bitmap, String path) {
        super(Resources.getSystem(), bitmap);
        setTargetDensity(bitmap.getDensity());
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "WallpaperDrawable{path=" + path + ", bitmap=" + getBitmap() + "}";
    }
}
