/*
 * Loads and saves two maps of id sets per source, each stored as one JSON string under its own key
 * in the LockScreenSettings data box. Loading parses with Gson and falls back to an empty map when
 * the value is absent or cannot be parsed. Saving serializes with fastjson on SAVE_EXECUTOR, so
 * the call returns before anything is written.
 */
package com.transsion.magazineservice.creative.toolbox;

import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

import app.log.DebugLog;
import app.utils.LockScreenSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ToolboxUtil {

    private static final String TAG = "ToolboxUtil";

    @WorkerThread
    public static HashMap<String, Set<String>> loadHideIds() {
        String tmpValue = LockScreenSettings.getDataBox().getString("toolbox_hide_sources_ids", "");
        DebugLog.debug(TAG, "loadHideIds parse:" + tmpValue + " is null str:" + TextUtils.equals(tmpValue, "null"));
        HashMap<String, Set<String>> data;
        try {
            // An absent key yields the default and so an empty map; a value Gson rejects is caught
            // below and also yields an empty map, so the stored data is ignored for this load.
            data = TextUtils.isEmpty(tmpValue) ? new HashMap<>() : new Gson().fromJson(tmpValue, new TypeToken<HashMap<String, Set<String>>>() {
            }.getType());
        } catch (Exception e) {
            DebugLog.debug(TAG, "loadHideIds parse exception");
            data = new HashMap<>();
        }
        DebugLog.debug(TAG, "loadHideIds parse end");
        return data;
    }

    @WorkerThread
    public static HashMap<String, Set<String>> loadLikeIds() {
        String tmpValue = LockScreenSettings.getDataBox().getString("toolbox_like_sources_ids", "");
        DebugLog.debug(TAG, "loadLikeIds parse:" + tmpValue);
        HashMap<String, Set<String>> data;
        try {
            // Same fallbacks as loadHideIds, applied to the like key.
            data = TextUtils.isEmpty(tmpValue) ? new HashMap<>() : new Gson().fromJson(tmpValue, new TypeToken<HashMap<String, Set<String>>>() {
            }.getType());
        } catch (Exception e) {
            DebugLog.debug(TAG, "loadLikeIds parse exception");
            data = new HashMap<>();
        }
        DebugLog.debug(TAG, "loadLikeIds parse end");
        return data;
    }

    @AnyThread
    public static void saveHideCacheToSp(Map<String, Set<String>> cache) {
        // The map is serialized when the task runs, not at the call, so it reflects any changes
        // made in between.
        WallpaperExecutors.SAVE_EXECUTOR.execute(() -> {
            LockScreenSettings.getDataBox().putString("toolbox_hide_sources_ids", JSON.toJSONString(cache));
        });
    }

    @AnyThread
    public static void saveLikeCacheToSp(HashMap<String, Set<String>> cache) {
        WallpaperExecutors.SAVE_EXECUTOR.execute(() -> {
            LockScreenSettings.getDataBox().putString("toolbox_like_sources_ids", JSON.toJSONString(cache));
        });
    }

}
