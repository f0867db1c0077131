/*
 * Watches for locale, MCC and default data subscription changes, then after a 5000 ms delay on the
 * background executor compares the current language and IMSI with values stored in the
 * LockScreenSettings DataBox. When either differs from its stored value, it sets
 * mgz_focus_config_changed to 1, requests a config task from TaskScheduler and calls
 * CreativeTaskUtil.updateAll; the first run only records the values. Configuration callbacks go
 * through checkConfig, which keeps lastConfig as the baseline for diffs, while the broadcast
 * receiver schedules the check directly. Static helpers read and write the flag, the request-time
 * keys and the gplink preferences file.
 */
package com.transsion.magazineservice.creative;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;

import analytics.util.AthenaUtil;
import analytics.util.FirebaseUtil;
import app.log.DebugLog;
import app.util.DeviceUtil;
import app.utils.LockScreenSettings;
import app.utils2.AppUtils;
import device.DeviceIdProvider;
import magazine.compat.ReceiverCompat;

import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

public class FocusConfigMgr {
    private final String tag = "FocusConfigMgr";
    /**
     * Read once when the instance is built; when false, register and onConfigChanged return
     * without doing anything.
     */
    private final boolean enabled = LockScreenSettings.getDataBox()
            .getBoolean("observe_focus_config_enabled", true);
    private final Configuration lastConfig = new Configuration();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.info(tag, "receive sim data channel changed");
            scheduleCheck();
        }
    };
    /**
     * A single stored reference, because scheduleCheck passes this same object to cancel; a fresh
     * this::runCheck would be a different instance.
     */
    private final Runnable checkRunnable = this::runCheck;

    private void checkConfig(boolean init, Configuration configuration) {
        DebugLog.debug(tag, "checkFocusConfig init:" + init + " newConfig:" + configuration);
        // The diff must be taken before setTo replaces lastConfig, or it would always be empty.
        // The init call always schedules a check; later calls schedule one only when the locale or
        // MCC bits changed.
        int diff = configuration.diff(lastConfig);
        lastConfig.setTo(configuration);
        if (init || ((diff & ActivityInfo.CONFIG_LOCALE) != 0) || ((diff & ActivityInfo.CONFIG_MCC) != 0))
            scheduleCheck();
    }

    public static SharedPreferences getPrefs() {
        return AppUtils.getAppContext().getSharedPreferences("gplink_sp_file_name", Context.MODE_PRIVATE);
    }

    public static boolean isFocusConfigChanged() {
        return LockScreenSettings.getDataBox().getInt("mgz_focus_config_changed", 0) == 1;
    }

    private void runCheck() {
        // Both checks run before their results are combined, so each one stores the current value
        // even when the other already reports a change.
        boolean langChanged = updateLanguage();
        boolean mccChanged = updateMcc();
        DebugLog.debug(tag, "checkRunnable langChanged:" + langChanged + " mccChanged:" + mccChanged);
        if (langChanged || mccChanged) {
            markChanged();
            TaskScheduler.getInstance().requestTask(TaskScheduler.RequestTag.TAG_REQUEST_CONFIG);
            CreativeTaskUtil.updateAll();
        }
    }

    private void scheduleCheck() {
        WallpaperExecutors.DelayedExecutor executor = WallpaperExecutors.backgroundExecutor;
        executor.cancel(checkRunnable);
        executor.postDelayed(5000L, checkRunnable);
    }

    public static void saveLong(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            getPrefs().edit().putLong(key, value).apply();
        }

    }

    public static void saveString(String key, String value) {
        // Empty keys or values are ignored, so an empty IMSI from updateMcc leaves the stored
        // key_imsi unchanged.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            getPrefs().edit().putString(key, value).apply();
        }

    }

    public static void clearChangedFlag() {
        LockScreenSettings.getDataBox().putInt("mgz_focus_config_changed", 0);
    }

    /**
     * Key is type + source + "_request_success_time", e.g. "a", "b" gives "ab_request_success_time",
     * set to 0 in the DataBox, where MappingCenter keeps each source's last success.
     */
    public static void resetRequestTime(String type, String source) {
        LockScreenSettings.getDataBox().putLong(type + source + "_request_success_time", 0L);
    }

    public static void markChanged() {
        LockScreenSettings.getDataBox().putInt("mgz_focus_config_changed", 1);
    }

    /**
     * Returns true only for a real change after the first run; an empty stored value marks the
     * first run, which stores the current language without reporting it. Example: stored en and
     * current fr stores fr, sends lag_change with content en,fr and returns true.
     */
    private boolean updateLanguage() {
        String curLanguage = DeviceUtil.getLocaleLanguage();
        String oldLanguage = LockScreenSettings.getDataBox().getString("mgz_mark_language_changed", "");
        boolean init = TextUtils.isEmpty(oldLanguage);
        if (init || !TextUtils.equals(curLanguage, oldLanguage)) {
            DebugLog.info(tag, "updateLang local lang changed .last:" + oldLanguage + " newLang:" + curLanguage + " isInit:" + init);
            LockScreenSettings.getDataBox().putString("mgz_mark_language_changed", curLanguage);
            if (!init) {
                FirebaseUtil.trackDataLine("lag_change", null);
                AthenaUtil.trackDataLine(2490, "lag_change", "content", oldLanguage + "," + curLanguage);
                return true;
            }
        }
        return false;
    }

    private boolean updateMcc() {
        String curMcc = DeviceIdProvider.getImsi();
        saveString("key_imsi", curMcc);
        // Here the first-run marker is the default none rather than an empty string, and the value
        // compared is the IMSI from DeviceIdProvider.
        String oldMcc = LockScreenSettings.getDataBox().getString("mgz_mark_mcc_changed", "none");
        boolean init = "none".equals(oldMcc);
        if (init || !TextUtils.equals(curMcc, oldMcc)) {
            DebugLog.info(tag, "updateMcc mcc changed last:" + oldMcc + " now:" + curMcc + " isInit:" + init);
            LockScreenSettings.getDataBox().putString("mgz_mark_mcc_changed", curMcc);
            if (!init) {
                FirebaseUtil.trackDataLine("mcc_change", null);
                AthenaUtil.trackDataLine(2490, "mcc_change", "content", oldMcc + "," + curMcc);
                return true;
            }
        }
        return false;
    }

    public FocusConfigMgr register(Context context) {
        if (!enabled) return this;
        // The baseline is set to the current configuration before checkConfig runs, so its diff is
        // empty and only the init flag forces the first check.
        lastConfig.setTo(context.getResources().getConfiguration());
        checkConfig(true, lastConfig);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED");
        // Registered on the application context with a receiver that schedules the same delayed
        // check.
        ReceiverCompat.registerReceiver(AppUtils.getAppContext(), receiver, intentFilter);
        return this;
    }



    public void onConfigChanged(Configuration configuration) {
        if (!enabled) return;
        checkConfig(false, configuration);
    }
}
