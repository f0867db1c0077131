/*
 * Chooses and builds the DataBox implementation for the running app: a PrefsDataBox when
 * SharedPreferencesUtil.isLockScreenProcess reports the allowed package, otherwise a
 * ProviderDataBox. createDataBox builds a fresh box on every call, while getDataBox keeps one box
 * in a static field and hands it back on later calls.
 */
package app.databox;

import android.content.Context;
import android.util.Log;

import app.data.DataBox;
import app.data.PrefsDataBox;
import app.data.ProviderDataBox;
import app.log.DebugLog;

public abstract class DataBoxFactory {

    /**
     * Box shared by getDataBox; stays null until a construction succeeds, so a failed attempt is
     * retried on the next call.
     */
    private static DataBox instance;

    public static DataBox createDataBox(Context context) {
        DebugLog.debug("DataBox->", "getInstance:" + context);
        if (context == null) {
            throw new IllegalArgumentException("DataBox->call getInstance context is null!");
        }
        // The box is built on the application context when one exists, rather than on the caller's
        // context.
        Context appContext = context.getApplicationContext();
        if(appContext != null) context = appContext;
        try {
            if(SharedPreferencesUtil.isLockScreenProcess(context)){
                return new PrefsDataBox(context);
            } else {
                return new ProviderDataBox(context);
            }
        } catch (Exception e) {
            DebugLog.error("DataBox->", "getInstance error:" + e);
            Log.d("DataBox->", "getInstance error");
        }

        // Reached only when construction threw, so callers can get null here.
        return null;
    }

    /**
     * synchronized so that concurrent first calls build only one box.
     */
    public static synchronized DataBox getDataBox(Context context) {
        DebugLog.debug("DataBox->", "getInstance:" + context + " dataBox"+instance);
        if (context == null) {
            throw new IllegalArgumentException("DataBox->call getInstance context is null!");
        }
        if(instance != null) return instance;

        Context appContext = context.getApplicationContext();
        if(appContext != null) context = appContext;
        try {
            if(SharedPreferencesUtil.isLockScreenProcess(context)){
                instance = new PrefsDataBox(context);
            } else {
                instance = new ProviderDataBox(context);
            }
        } catch (Exception e) {
            DebugLog.error("DataBox->", "getInstance error:" + e);
        }

        DebugLog.debug("DataBox->", "getInstance:" + instance);
        return instance;
    }
}
