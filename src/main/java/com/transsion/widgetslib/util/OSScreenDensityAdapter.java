package com.transsion.widgetslib.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Scales an activity's density so that the screen's short side is always 360dp wide, keeping the
 * user's font scale; layouts then look the same on every screen density.
 */
public class OSScreenDensityAdapter {
    private static final float DESIGN_WIDTH_DP = 360f;

    public static void setCustomDensity(Activity activity) {
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        float fontScale = appMetrics.scaledDensity / appMetrics.density;
        float density = Math.min(appMetrics.widthPixels, appMetrics.heightPixels) / DESIGN_WIDTH_DP;
        DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        activityMetrics.density = density;
        activityMetrics.scaledDensity = density * fontScale;
        activityMetrics.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * density);
    }
}
