/*
 * Parses decimal strings to int, returning a default instead of throwing.
 */
package app.util;

import android.text.TextUtils;

import app.log.DebugLog;

public abstract class NumberUtil {

    public static int toInt(String n) {
        return toIntOrDefault(n, 0);
    }

    public static int toIntOrDefault(String n, int defaultNumber) {
        if (!TextUtils.isEmpty(n)) {
            try {
                return Integer.parseInt(n);
            } catch (Throwable e) {
                DebugLog.error("stringToInt", n + ":" + e);
            }
        }
        return defaultNumber;
    }
}
