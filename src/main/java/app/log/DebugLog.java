/*
 * Gates android.util.Log output behind an enabled flag and a level, prefixing each message with a
 * fixed marker. The flag starts from the debug build config or from any of four system properties
 * equal to "1". The level is 0 when enabled and 3 otherwise, and setEnabled updates both together.
 * With the flag on, level 0 passes every threshold (debug 1, info 2, warn 3, error 4); with it
 * off, only debugForced still logs. startTiming and endTiming pair through a TimingRecord to log
 * elapsed milliseconds.
 */
package app.log;

import android.os.SystemClock;
import android.util.Log;

import java.util.Locale;
import java.util.function.Supplier;

import app.config.AppConfig;
import com.transsion.magazineservice.dumper.Dumper.SystemProperties;

public abstract class DebugLog {

    private static boolean enabled;

    private static int level;

    /**
     * Read once at class load, so later property changes take effect only through setEnabled.
     */
    private static final boolean komSupported = "1".equals(SystemProperties.get("persist.user.root.support", "0")) || "1".equals(SystemProperties.get("persist.sys.fans.support", "0")) || "1".equals(SystemProperties.get("ro.kom_telephony_support", "0")) || "1".equals(SystemProperties.get("sys.telephony.kom.enable", "0"));

    // Logging is on for debug configurations or when any of the properties above is set.
    static {
        enabled = AppConfig.isDebug || komSupported;
        level = !enabled ? 3 : 0;
    }

    public static void debug(String tag, String msg) {
        if (enabled && level <= 1) {
            Log.d(tag, "#mgz# " + msg);
        }
    }

    /**
     * Logs a message with a lazily-evaluated supplier.
     * Only invokes the supplier when debug logging is enabled and the level permits.
     */
    public static void debugLazy(String tag, Supplier<String> messageSupplier) {
        // The supplier is called only when the message would be logged; anything it throws becomes
        // a warning instead of reaching the caller.
        if (enabled && level <= 1 && messageSupplier != null) {
            try {
                Log.d(tag, "#mgz# " + messageSupplier.get());
            } catch (Throwable t) {
                Log.w(tag, "#mgz# lazy log supplier threw: " + t.getMessage());
            }
        }
    }

    public static void debugJoined(String tag, String... msgs) {
        if (enabled && level <= 1) {
            // A null array logs the word null; null elements inside it are appended as null by
            // StringBuilder.
            if (msgs == null) {
                Log.d(tag, "#mgz# null");
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (String m : msgs) {
                sb.append(m);
            }
            Log.d(tag, "#mgz# " + sb.toString());
        }
    }

    public static void debugLines(String tag, String... msgs) {
        if (enabled && level <= 1) {
            if (msgs == null) {
                Log.d(tag, "#mgz# null");
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (String m : msgs) {
                // Each message goes on its own prefixed line: arguments a and b log the prefix,
                // then a and b on separate lines.
                sb.append("\n#mgz# ");
                sb.append(m);
            }
            Log.d(tag, "#mgz# " + sb.toString());
        }
    }

    public static void error(String tag, String msg) {
        if (enabled && level <= 4) {
            Log.e(tag, "#mgz# " + msg);
        }
    }

    public static String format(String format, Object... args) {
        // Locale.US keeps digits and decimal separators independent of the device locale.
        return String.format(Locale.US, format, args);
    }

    public static void info(String tag, String msg) {
        if (enabled && level <= 2) {
            Log.i(tag, "#mgz# " + msg);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isLoggingEnabled() {
        return enabled;
    }

    /**
     * Skips both the flag and the level checks.
     */
    public static void debugForced(String tag, String msg) {
        Log.d(tag, "#mgz# " + msg);
    }

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
        // Keeps level in step with the flag, the same way the static initializer does.
        level = enabled ? 0 : 3;
    }

    public static void warn(String tag, String msg) {
        if (enabled && level <= 3) {
            Log.w(tag, "#mgz# " + msg);
        }
    }

    public static TimingRecord startTiming(String tag) {
        // Returns null when debug output is off; endTiming accepts null, so callers can pass the
        // result back unchanged.
        if (!enabled || level > 1) {
            return null;
        }
        TimingRecord when = TimingRecord.create(tag);
        when.startTime = SystemClock.elapsedRealtime();
        Log.d(tag, "#mgz# time start:" + when.toString());
        return when;
    }

    public static void endTiming(TimingRecord when) {
        if (enabled && level <= 1 && when != null) {
            when.endTime = SystemClock.elapsedRealtime();
            // elapsedRealtime is in milliseconds and keeps counting through deep sleep, so
            // wall-clock changes do not affect the duration.
            when.duration = when.endTime - when.startTime;
            String str = when.tag;
            StringBuilder sb = new StringBuilder();
            sb.append("#mgz#");
            // message stays null unless the caller sets it on the record.
            sb.append(when.message != null ? when.message : "");
            sb.append(" time end:");
            sb.append(when.toString());
            Log.d(str, sb.toString());
        }
    }

    //for know time duration of some block codes
    public static class TimingRecord {
        public long duration;
        public long endTime;
        /**
         * Optional text written before the end line; create leaves it null.
         */
        public String message;
        public long startTime;
        public String tag;

        /**
         * Construction goes through create.
         */
        private TimingRecord(String tag) {
            this.tag = tag;
        }

        public static TimingRecord create(String tag) {
            return new TimingRecord(tag);
        }

        @Override
        public String toString() {
            return "When{tag='" + this.tag + '\'' + ", msg='" + this.message + '\'' + ", start=" + this.startTime + ", end=" + this.endTime + ", duration=" + this.duration + "ms }";
        }

    }
}
