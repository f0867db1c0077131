/*
 * Reads device flags that decide whether the magazine feature applies during setup, and watches
 * setup completion. A static block reads system properties once at class load. Strategy mode is on
 * when its property is "1" or when OsVersionUtil.isAndroid16OrLater is true. Magazine support then
 * defaults to off in strategy mode and to on otherwise. Callers register a consumer, keep the
 * returned observer, and pass it back to unregister.
 */
package app.util3;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import app.log.DebugLog;
import app.magazine.OsVersionUtil;
import com.transsion.magazineservice.dumper.Dumper.SystemProperties;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

/**
 * OOBE工具类
 */
public abstract class OobeUtil {
    private static final boolean goSupported;
    public static final boolean strategyEnabled;
    public static final boolean magazineSupported;

    static {
        boolean strategy = "1".equals(SystemProperties.get("ro.os_mgz_service_model_strategy", "0"));
        strategyEnabled = strategy || OsVersionUtil.isAndroid16OrLater;
        magazineSupported = "1".equals(SystemProperties.get("ro.tr_oobe.magazine.support", strategyEnabled ? "0" : "1"));
        // Either go property equal to "1" sets goSupported.
        goSupported = "1".equals(SystemProperties.get("ro.os_2g_go.support", "0"))
                || ("1".equals(SystemProperties.get("ro.os_go.support", "0")));
    }

    /**
     * Outside strategy mode the feature counts as supported whatever magazineSupported holds.
     */
    public static boolean isMagazineSupported() {
        if (strategyEnabled) {
            return magazineSupported;
        }
        return true;
    }

    public static int getObeSwitchStatus(Context context) {
        // Returns -1 when the global setting has never been written.
        int result = Settings.Global.getInt(context.getContentResolver(), "suw_magazine_service_state", -1);
        Log.d("OOBEUtil", "getObeSwitchStatus:" + result);
        return result;
    }

    public static boolean isOobeFinished(Context contxet) {
        // Defaults to 1, so a missing setting counts as finished; only an explicit 0 means setup
        // is still running.
        int finished = Settings.Global.getInt(contxet.getContentResolver(), "device_provisioned", 1);
        Log.d("OOBEUtil", "isOOBeFinish:" + finished);
        return finished != 0;
    }

    /**
     * 注册 Observer
     *
     * @param context  Context
     * @param consumer 变化时收到 {@code true}
     * @return Observer，context 为 null 时返回 null
     */
    public static OobeObserver registerOobeObserver(Context context, Consumer consumer) {
        DebugLog.debug("OOBEUtil", "register");
        OobeObserver observer = null;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            // Watches the secure user_setup_complete key, which is not the global
            // device_provisioned key read by isOobeFinished.
            Uri insideSettingUri = Settings.Secure.getUriFor("user_setup_complete");
            // new Handler() binds to the calling thread's Looper, so onChange runs on that thread,
            // and calling from a thread without a Looper throws.
            observer = new OobeObserver(new Handler(), consumer);
            contentResolver.registerContentObserver(insideSettingUri, false, observer);
        }
        return observer;
    }

    public static void unregisterOobeObserver(Context context, OobeObserver observer) {
        DebugLog.debug("OOBEUtil", "unregister");
        // A null observer, as returned when registering with a null context, makes this a no-op.
        if (context != null && observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    public static class OobeObserver extends ContentObserver {
        /**
         * Holds the consumer weakly, so callers must keep their own strong reference or callbacks
         * silently stop.
         */
        private final WeakReference consumerRef;

        OobeObserver(Handler handler, Consumer consumer) {
            super(handler);
            consumerRef = new WeakReference(consumer);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Consumer consumer = (Consumer) consumerRef.get();
            DebugLog.debug("OOBEUtil", "onChange");
            if (consumer != null) {
                // Passes true on every change without rereading the setting, so the consumer must
                // query the actual state itself.
                consumer.accept(true);
            }
        }
    }
}
