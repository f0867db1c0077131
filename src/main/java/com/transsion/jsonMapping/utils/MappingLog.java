/*
 * Writes debug and error lines under the tag MappingLog. It does so only when Log.isLoggable
 * reported VERBOSE for that tag at class load. The answer is cached in a static field, so a later
 * change to the log level takes effect only in a new process.
 */
package com.transsion.jsonMapping.utils;

import android.util.Log;

public class MappingLog {
    private static final String TAG = "MappingLog";
    private static final boolean DEFAULT_LOG_STATUS = isPropertyEnabled(TAG);

    public static void d(String msg) {
        if (DEFAULT_LOG_STATUS) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (DEFAULT_LOG_STATUS) {
            Log.e(TAG, msg);
        }
    }

    public static boolean isPropertyEnabled(String name) {
        return Log.isLoggable(name, Log.VERBOSE);
    }

}
