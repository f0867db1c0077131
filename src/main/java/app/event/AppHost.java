package app.event;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import app.utils2.AppUtils;

import java.util.Locale;

/**
 * Process-wide state of the event SDK: its logger, the screen and folding state, and the one place
 * that names its server. The host is a placeholder; the system property "athena.host" (scheme,
 * host and port, e.g. http://127.0.0.1:8080) takes its place.
 */
public abstract class AppHost {

    public static final String HOST = "https://athena.example";
    /** GET, answers {"code":0,"data":{"interval":ms,"apps":{"<appId>":version}}} */
    public static final String GLOBAL_CONFIG = "/athena/config/global";
    /** POST of the common params plus "sname" (the app id), answers {"code":0,"data":{...}} */
    public static final String APP_CONFIG = "/athena/config/app";
    /** POST of {"tid","count","head","events":[...]}, answers {"code":0} */
    public static final String UPLOAD = "/athena/event/upload";

    public static final Logger logger = new Logger("Athena");

    public static volatile boolean screenOn = true;

    private static volatile String foldingDescription = "";
    private static volatile String foldingState = "";

    public static String getUrl(String path) {
        return System.getProperty("athena.host", HOST) + path;
    }

    public static void init() {
        PowerManager pm = (PowerManager) AppUtils.getAppContext().getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            screenOn = pm.isInteractive();
        }
    }

    /**
     * A tid below 10000 is an app id itself; a longer one carries its app id before its last four
     * digits (24900001 belongs to app 2490).
     */
    public static Integer toAppId(long tid) {
        return (int) (tid < 10000 ? tid : tid / 10000);
    }

    /**
     * Country and network codes keep at least two digits: 1 gives "01".
     */
    public static String formatCode(int code) {
        return String.format(Locale.US, "%02d", code);
    }

    public static String getFoldingDescription() {
        return foldingDescription;
    }

    public static void setFoldingDescription(String description) {
        foldingDescription = description;
    }

    public static String getFoldingState() {
        return foldingState;
    }

    public static void setFoldingState(String state) {
        foldingState = state;
    }

    public static class Logger {
        private final String tag;
        private volatile boolean debug;

        Logger(String tag) {
            this.tag = tag;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        public void debug(String msg) {
            if (debug) {
                Log.d(tag, msg);
            }
        }

        public void info(String msg) {
            if (debug) {
                Log.i(tag, msg);
            }
        }

        public void warn(String msg) {
            Log.w(tag, msg);
        }

        public void error(String msg) {
            Log.e(tag, msg);
        }

        public void error(Throwable t) {
            Log.e(tag, Log.getStackTraceString(t));
        }
    }
}
