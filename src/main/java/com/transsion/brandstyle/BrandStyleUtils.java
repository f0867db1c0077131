/*
 * Applies brand theming to a context and reads the waterfall screen edge size. applyAppTheme sets
 * the base theme through Utils, then layers the waterfall style, the OLED window background and
 * the adaptDyColor step, in that order.
 */
package com.transsion.brandstyle;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Window;

import com.transsion.widgetslib.util.Utils;

public abstract class BrandStyleUtils {
    /**
     * Looks up the platform dimen by name; a missing resource (ID 0) or any lookup failure yields
     * 0 pixels.
     */
    public static int getWaterfallEdgeSize(Context context) {
        int waterfallEdgeSize = 0;
        try {
            int resourceId = context.getResources().getIdentifier("waterfall_display_left_edge_size", "dimen", "android");
            return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : waterfallEdgeSize;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void applyAppTheme(Context context, int themeDefault, int themeCompact, int themeAlternate, boolean setSafeContent) {
        Utils.setAppTheme(context, themeDefault, themeCompact, themeAlternate, setSafeContent);
        // The waterfall style is layered only when safe content is off, and true lets it override
        // the base theme's attributes.
        if (!setSafeContent && Utils.isWaterfallScreen(context)) {
            Resources.Theme theme = context.getTheme();
            theme.applyStyle(BrandThemes.styleWaterfall, true);
        }
        // The OLED background needs a window, so contexts that are not activities skip it.
        if (Utils.isOLED() && (context instanceof Activity)) {
            Window window = ((Activity) context).getWindow();
            window.setBackgroundDrawableResource(BrandColors.drawableOledBackground);
        }
        // Runs last, after the waterfall style and OLED background are in place.
        Utils.adaptDyColor(context, true, Utils.getAppTheme(BrandThemes.themeLight, BrandThemes.themeAccent, BrandThemes.themeDark), 0);
    }
}
