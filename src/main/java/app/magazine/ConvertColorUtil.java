/*
 * Converts color strings accepted by Color.parseColor and color ints, forcing alpha to 0x99 (153,
 * about 60%) and falling back to fixed values instead of throwing.
 */
package app.magazine;

import android.graphics.Color;
import android.text.TextUtils;

import app.log.DebugLog;

public abstract class ConvertColorUtil {

    /**
     * An empty or unparseable string gives 0, fully transparent black.
     */
    public static int parseColorSafe(String colorString) {
        int colorInt = 0;
        if (TextUtils.isEmpty(colorString)) {
            return colorInt;
        }
        try {
            if (!TextUtils.isEmpty(colorString)) {
                colorInt = Color.parseColor(colorString);
            }
        } catch (Throwable e) {
            DebugLog.debug("ConvertColorUtil","resetCtaColor" + e);
        }
        return colorInt;
    }

    public static String toHexWithAlpha(int colorInt) {
        String fullHexColorStr;
        // Keeps the RGB bits and sets alpha 0x99. The top bit is then set, so toHexString always
        // yields eight digits: 0xFF123456 becomes "#99123456".
        int colorAlpha = (colorInt & 0xffffff) | 0x99000000;
        try {
            fullHexColorStr = "#" + Integer.toHexString(colorAlpha);
        } catch (Throwable e) {
            DebugLog.debug("ConvertColorUtil","resetPaletteAlpha: " + e);
            fullHexColorStr = "#4C000000";
        }
        return fullHexColorStr;
    }

    /**
     * Empty or unparseable input gives 0x4C000000, black at alpha 76. Otherwise the parsed color
     * gets alpha 0x99, so "#FF0000" becomes 0x99FF0000.
     */
    public static int toAlphaColorInt (String colorString) {
        int colorInt;
        if (!TextUtils.isEmpty(colorString)) {
            try {
                DebugLog.debug("ConvertColorUtil","resetAlphaInt: " + colorString);
                colorInt = Color.parseColor(colorString);
            } catch (Throwable e) {
                DebugLog.debug("ConvertColorUtil","resetAlphaInt: " + e);
                /**
                 * format like #4C000000
                 */
                colorInt = 0x4C000000;
                return colorInt;
            }
            /**
             * alpha = 0.6
             * 255 * 0.6 = 153 = 99
             */
            return (colorInt & 0xffffff) | 0x99000000;
        } else {
            /**
             * format like #4C000000
             */
            colorInt = 0x4C000000;
            return colorInt;
        }
    }
}
