/*
 * Fetches Firebase Remote Config at most about once a day and copies its boolean flags into the
 * LockScreenSettings data box. mayReloadOnlineConfig checks the timers and the fetching flag,
 * tests network connectivity on the io executor, then continues in onReloadCheckDone on the
 * callback executor. That queues doFetch, whose completion listener hands parsing back to the io
 * executor. Every path ends in postFinish, which clears fetching on the main handler and, only
 * after a successful parse, stores the load time. Two static getters read single flags from the
 * data box once and cache them.
 */
package analytics.util;

import android.text.format.DateUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.log.DebugLog;
import app.utils.LockScreenSettings;
import app.utils.NetworkUtil;
import app.utils2.AppUtils;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

import java.util.concurrent.CompletableFuture;

/**
 * Single shared instance; the timers and the fetching flag live on it, so all callers must use
 * getInstance().
 */
public class OnlineConfigManager {
    /**
     * Cached on first read; null means not yet read from the data box.
     */
    private static Boolean networkEnhanceEnabled;
    private static Boolean apiSourceV4Enabled;
    private static OnlineConfigManager instance;
    /**
     * Starts at 0 so the ten-minute retry wait never blocks the first attempt; set only when a
     * fetch is actually started.
     */
    private long lastAttemptTime;
    /**
     * 0 means not yet loaded from the data box; mayReloadOnlineConfig reads the persisted value
     * lazily.
     */
    private long lastLoadedTime = 0L;

    /**
     * Set when a reload check is queued. Cleared on the main handler when it ends, whether it
     * succeeded, failed or did not start a fetch.
     */
    private boolean fetching;

    private OnlineConfigManager() {
    }

    public static synchronized OnlineConfigManager getInstance() {
        if (instance == null) {
            instance = new OnlineConfigManager();
        }
        return instance;
    }

    /**
     * Only queues doFetch, so the "end" log line appears before the fetch has run.
     */
    private void startFetch() {
        final String TAG = "OnlineConfig";
        DebugLog.debug(TAG, "getRemoteConfig start");

        WallpaperExecutors.ioExecutor.execute(this::doFetch);
        DebugLog.debug(TAG, "getRemoteConfig end");
    }

    /**
     * Reads the flag from the data box once, defaulting to false; parseResult writes the same key
     * later but does not update this cached field.
     */
    public static boolean isApiSourceV4Enabled() {
        if (apiSourceV4Enabled == null) {
            synchronized (OnlineConfigManager.class) {
                if (apiSourceV4Enabled == null) {
                    apiSourceV4Enabled = LockScreenSettings.getDataBox().getBoolean("api_source_v4_enabled", false);
                }
            }
        }
        return apiSourceV4Enabled;
    }

    /**
     * Same lazy caching as isApiSourceV4Enabled, but a missing key defaults to true.
     */
    public static boolean isNetworkEnhanceEnabled() {
        if (networkEnhanceEnabled == null) {
            synchronized (OnlineConfigManager.class) {
                if (networkEnhanceEnabled == null) {
                    networkEnhanceEnabled = LockScreenSettings.getDataBox().getBoolean("network_enhance_enabled", true);
                }
            }
        }
        return networkEnhanceEnabled;
    }

    private void applyConfig(FirebaseRemoteConfig mFirebaseRemoteConfig) {
        parseResult(mFirebaseRemoteConfig);
    }

    /**
     * Parsing is moved to the io executor so the data-box writes run there and not on the listener
     * thread. A failed fetch skips parsing and leaves the last load time unchanged, so a later
     * call may retry.
     */
    private void onFetchComplete(FirebaseRemoteConfig mFirebaseRemoteConfig, Task<Boolean> task) {
        final String TAG = "OnlineConfig";
        if (task.isSuccessful()) {
            DebugLog.debug(TAG, "Config params fetch success:");
            WallpaperExecutors.ioExecutor.execute(() -> applyConfig(mFirebaseRemoteConfig));
        } else {
            DebugLog.debug(TAG, "Config params fetch failed");
            postFinish(false);
        }
    }

    private void doFetch() {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // In seconds, one hour; within that window fetchAndActivate may return cached values
        // instead of contacting the server.
        long cacheExpiration = 3600;
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpiration).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener((task)->onFetchComplete(mFirebaseRemoteConfig, task));

    }

    /**
     * The reload check passes only while the device reports a network connection.
     */
    private static Boolean loadConfigFlag() {
        return NetworkUtil.isNetworkConnected(AppUtils.getAppContext());
    }

    /**
     * Runs on the callback executor after the connectivity check. Every branch either starts a
     * fetch or posts a finish, so fetching does not stay set.
     */
    private void onReloadCheckDone(long time, Boolean activityEnable, Throwable throwable) {
        if (throwable != null) {
            DebugLog.debug("OnlineConfig", "mayReloadOnlineConfig:"+"catch last step exception");
            postFinish(false);
            return;
        }
        if (activityEnable) {
            fetching = true;
            // Set only when a fetch starts, so a check that finds no network does not start the
            // ten-minute wait and the next call may check again.
            lastAttemptTime = time;
            try {
                startFetch();
            } catch (Exception e) {
                // Covers a failure to queue the fetch, which would otherwise leave fetching set.
                postFinish(false);
            }
        } else {
            postFinish(false);
        }
    }

    /**
     * Runs on the main handler. Only a successful parse records the load time, which starts the
     * one-day wait.
     */
    private void onFetchFinished(boolean success) {
        if (success) {
            saveLastLoadedTime();
        }
        fetching = false;
    }

    /**
     * All finishes, from any thread, are posted to the main handler, so fetching is cleared there.
     */
    private void postFinish(boolean success) {
        WallpaperExecutors.mainHandler.post(()->onFetchFinished(success));
    }

    /**
     * Each key is read and stored in its own try block, so a failure on one flag does not skip the
     * rest. The final postFinish(true) runs even if every read failed.
     */
    private void parseResult(FirebaseRemoteConfig mFirebaseRemoteConfig) {
        final String TAG = "OnlineConfig";
        try {
            boolean firebaseNetworkTracking = mFirebaseRemoteConfig.getBoolean("firebase_data_tracking");
            DebugLog.debug(TAG, "parseResult firebaseNetworkTracking=" + firebaseNetworkTracking);
            LockScreenSettings.getDataBox().putBoolean("firebase_data_tracking", firebaseNetworkTracking);
        } catch (Exception e) {
            DebugLog.debug(TAG, "Exception: " + e);
        }

        try {
            boolean athenaNetworkTracking = mFirebaseRemoteConfig.getBoolean("athena_data_tracking");
            DebugLog.debug(TAG, "parseResult athenaNetworkTracking=" + athenaNetworkTracking);
            LockScreenSettings.getDataBox().putBoolean("athena_data_tracking", athenaNetworkTracking);
        } catch (Exception e) {
            DebugLog.debug(TAG, "Exception: " + e);
        }

        try {
            boolean workManagerEnabled = mFirebaseRemoteConfig.getBoolean("slim_network_enhance_enabled");
            DebugLog.debug(TAG, "parseResult workManagerEnabled=" + workManagerEnabled);
            LockScreenSettings.getDataBox().putBoolean("slim_network_enhance_enabled", workManagerEnabled);
        } catch (Exception e) {
            DebugLog.debug(TAG, "Exception: " + e);
        }

        try {
            boolean focusConfigEnable = mFirebaseRemoteConfig.getBoolean("observe_focus_config_enabled");
            DebugLog.debug(TAG, "parseResult focusConfigEnable=" + focusConfigEnable);
            LockScreenSettings.getDataBox().putBoolean("observe_focus_config_enabled", focusConfigEnable);
        } catch (Exception e) {
            DebugLog.debug(TAG, "Exception: " + e);
        }

        try {
            boolean netWorkEnhanceEnabled = mFirebaseRemoteConfig.getBoolean("network_enhance_enabled");
            DebugLog.debug(TAG, "parseResult netWorkEnhanceEnabled=" + netWorkEnhanceEnabled);
            LockScreenSettings.getDataBox().putBoolean("network_enhance_enabled", netWorkEnhanceEnabled);
        } catch (Exception e) {
            DebugLog.debug(TAG, "Exception: " + e);
        }

        try {
            boolean webSupportMultipleWindows = mFirebaseRemoteConfig.getBoolean("web_support_multiple_windows");
            DebugLog.debug(TAG, "parseResult webSupportMultipleWindows=" + webSupportMultipleWindows);
            LockScreenSettings.getDataBox().putBoolean("web_support_multiple_windows", webSupportMultipleWindows);
        } catch (Exception e) {
            DebugLog.debug(TAG, "Exception: " + e);
        }

        try {
            boolean apiSourceV4Enabled = mFirebaseRemoteConfig.getBoolean("api_source_v4_enabled");
            DebugLog.debug(TAG, "parseResult apiSourceV4Enabled=" + apiSourceV4Enabled);
            LockScreenSettings.getDataBox().putBoolean("api_source_v4_enabled", apiSourceV4Enabled);
        } catch (Exception e) {
            DebugLog.debug(TAG, "Exception: " + e);
        }

        try {
            boolean cfgFailTypeTracking = mFirebaseRemoteConfig.getBoolean("config_fail_type_tracking");
            DebugLog.debug(TAG, "parseResult configFailTypeTracking=" + cfgFailTypeTracking);
            LockScreenSettings.getDataBox().putBoolean("config_fail_type_tracking", cfgFailTypeTracking);
        } catch (Exception e) {
            DebugLog.debug(TAG, "Exception: " + e);
        }

        postFinish(true);
    }

    /**
     * Persisted so the one-day wait still holds after the process restarts.
     */
    private void saveLastLoadedTime() {
        lastLoadedTime = System.currentTimeMillis();
        LockScreenSettings.getDataBox().putLong("online_config_last_loaded", lastLoadedTime);
    }

    /**
     * Example: a last load at 09:00 makes any call before 09:00 the next day return; an attempt at
     * 10:00 that found the network makes calls before 10:10 return.
     */
    public void mayReloadOnlineConfig() {
        if (lastLoadedTime == 0L) {
            lastLoadedTime = LockScreenSettings.getDataBox().getLong("online_config_last_loaded", 0L);
        }
        long time = System.currentTimeMillis();
        // Reload at most once a day, retry no sooner than ten minutes after the last attempt
        if (time - lastLoadedTime < DateUtils.DAY_IN_MILLIS) {
            return;
        }
        if (time - lastAttemptTime < 10 * DateUtils.MINUTE_IN_MILLIS) {
            return;
        }
        if (fetching) {
            return;
        }
        // Set before the asynchronous check, so a second call made while the check or fetch is
        // running returns at the check above.
        fetching = true;
        CompletableFuture.supplyAsync(OnlineConfigManager::loadConfigFlag, WallpaperExecutors.ioExecutor)
                .whenCompleteAsync((enable, throwable) -> onReloadCheckDone(time, enable, throwable), WallpaperExecutors.callbackExecutor);
    }
}
