/*
 * Static helpers over the device's screen and system bars. Bar sizes and the navigation-bar flag
 * come from framework resources looked up by name, so they read 0 or fall back where a build lacks
 * them. The window helpers change bar colours and visibility, and setupWindow combines drawing
 * under the bars with transparent bar colours.
 */
package device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * The device's screen and system bars: sizes, navigation mode, and how a screen draws under them.
 */
public abstract class DeviceUtils {

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    @SuppressLint("DiscouragedApi")
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // Where the framework has no config_showNavigationBar, a nonzero navigation bar height
        // counts as having a bar.
        return id > 0 ? res.getBoolean(id) : getNavigationBarHeight(context) > 0;
    }

    /**
     * Gesture navigation (navigation_mode 2) shows no navigation bar.
     */
    public static boolean isNavigationBarHidden(Context context) {
        // A missing setting reads as 0, which is not gesture mode.
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == 2;
    }

    public static boolean isLowRamDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    public static boolean isTablet(Context context) {
        // 600dp of smallest width is the threshold, so a phone turned to landscape still doesn't
        // count as a tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void setStatusBarColor(Window window, int color) {
        window.setStatusBarColor(color);
    }

    public static void setSystemBarsColor(Window window, int color) {
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
    }

    public static void setSystemBarsVisible(Activity activity, boolean visible) {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (visible) {
            controller.show(WindowInsetsCompat.Type.systemBars());
        } else {
            // Hidden bars come back briefly on a swipe from the edge and then hide again.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        }
    }

    /**
     * Edge to edge: the content draws under transparent system bars.
     */
    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        // The content is laid out under the status and navigation bars instead of between them.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        setSystemBarsColor(window, Color.TRANSPARENT);
    }

    @SuppressLint({"DiscouragedApi", "InternalInsetResource"})
    private static int systemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for a name the framework lacks, so such a dimension reads as 0
        // pixels.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
