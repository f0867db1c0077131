/*
 * Sets the global setting third_wallpaper_show_enable to 1; writing Settings.Global needs the
 * WRITE_SECURE_SETTINGS permission.
 */
package app.magazine;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public abstract class BroadcastUtil {

    public static void enableThirdWallpaper(Context context) {
        Log.d("BroadcastUtil", "sendMsg2SystemUIObtainWps");
        Settings.Global.putInt(context.getContentResolver(), "third_wallpaper_show_enable", 1);
    }
}
