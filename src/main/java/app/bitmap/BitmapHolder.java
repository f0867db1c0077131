package app.bitmap;

import android.graphics.Bitmap;

/**
 * A decoded bitmap and the file it came from.
 */
public class BitmapHolder {

    public final Bitmap bitmap;
    public final String path;

    public BitmapHolder(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }

    public boolean isValid() {
        return bitmap != null && !bitmap.isRecycled();
    }
}
