package app.magazine;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

/**
 * Layout-direction, navigation-mode and night-mode checks for the lock-screen views.
 */
public abstract class RtlUtils {

    /**
     * From the default locale, which the system UI follows.
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtl(ViewGroup.MarginLayoutParams params) {
        return params.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Secure setting navigation_mode: 0 three buttons, 1 two buttons, 2 gestures.
     */
    public static boolean isGestureNavigation(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == 2;
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Null-safe, and leaves a view that already has the visibility alone.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
