/*
 * Builds the placeholder maps that MappingCenter.getRequestJsonStr uses to fill request templates.
 * It also keeps a stored per-source map of session values in the DataBox under
 * "mgz_resettable_request_params". Per-source entries use the source string as a key prefix and
 * are reset when more than a day has passed since their last reset. Each read returns a map that
 * callers can change and save back with saveRequestParams.
 */
package com.transsion.magazineservice.config;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.jsonMapping.bean.MappingConfigBean;
import com.transsion.jsonMapping.bean.SourceKey;
import com.transsion.magazineservice.creative.OnlineSyncUtil;

import app.log.DebugLog;
import app.utils.LockScreenSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class CustomMapUtil {

    public static Map buildSelectChannelParams(String channelId) {
        Map mapCustom = new HashMap<>();
        mapCustom.put("mgzSelectChannelId", channelId);
        return mapCustom;
    }

    /**
     * session goes to "mgzImpressionId", stage to "mgzPosition" and trackId to "mgzInteractionId";
     * launch picks "BINGE" over "DEFAULT" for "mgzMode".
     */
    public static Map buildCustomParams(String session, String stage, String trackId, String wallpaperId, boolean launch, String multiGroupId) {
        Map mapCustom = new HashMap<>();
        mapCustom.put("mgzPosition", stage);
        mapCustom.put("mgzInteractionId", trackId);
        mapCustom.put("mgzWpId", wallpaperId);
        mapCustom.put("mgzMode", launch ? "BINGE" : "DEFAULT");
        mapCustom.put("mgzGroupId", multiGroupId);
        mapCustom.put("mgzImpressionId", session);
        mapCustom.put("mgzWebviewVersion", "1000");
        DebugLog.debug("MgzCustomMap", "mapCustom\uff1a " + mapCustom);
        return mapCustom;
    }

    public static Map buildCustomParamsNoImpression(String stage, String trackId, String wallpaperId, boolean launch, String multiGroupId) {
        // Passes an empty session, so "mgzImpressionId" is present but empty.
        return buildCustomParams("", stage, trackId, wallpaperId, launch, multiGroupId);
    }

    /**
     * Return request related key value pairs
     */
    public static Map getRequestParams() {
        Map mapCustomRequest = null;
        try {
            mapCustomRequest = new Gson().fromJson(LockScreenSettings.getDataBox().getString("mgz_resettable_request_params"), new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (Exception e) {
            Log.e("MgzCustomMap", "getRequestParams Exception: " + e);
        }
        // Missing, empty or unparseable stored text all end here, so callers get a non-null map
        // they can put into.
        if (mapCustomRequest == null) {
            mapCustomRequest = new HashMap();
        }
        return mapCustomRequest;
    }

    private static void putWebviewVersion(Map map) {
        map.put("mgzWebviewVersion", "1000");
    }

    /**
     * For each source, a missing or unparseable "<source>reset_time" counts as 0, which lies more
     * than a day in the past, so that source resets. Example: for source "abc" last reset 25 hours
     * ago, it sets "abcmgzSession" to "init" and both "abcmgzViewId" and "abcreset_time" to the
     * current time.
     */
    public static Map resetRequestParams() {
        Map mapCustomRequest = getRequestParams();
        long currentTime = System.currentTimeMillis();
        long lastResetTime;
        String key;
        String lastSession;
        String source;
        String resetTime;
        Map<SourceKey, MappingConfigBean> mappingConfigMap = OnlineSyncUtil.getMappingCenter().getMappingConfigMap();
        for (Map.Entry<SourceKey, MappingConfigBean> entry : mappingConfigMap.entrySet()) {
            SourceKey sourceKey = entry.getKey();
            source = sourceKey.getSource();
            lastResetTime = 0L;
            resetTime = ((String) mapCustomRequest.get(source + "reset_time"));
            try {
                if (!TextUtils.isEmpty(resetTime)) {
                    lastResetTime = Long.parseLong(resetTime);
                }
            } catch (NumberFormatException e) {
                DebugLog.error("MgzCustomMap", "resetKey NumberFormatException: " + e.getMessage());
            }
            DebugLog.debug("MgzCustomMap", "resetKey source lastResetTime\uff1a " + lastResetTime + "----mapCustomRequest: " + mapCustomRequest);
            // Math.abs also resets a source whose stored time lies more than a day in the future.
            if (Math.abs(currentTime - lastResetTime) > TimeUnit.DAYS.toMillis(1)) {
                DebugLog.debug("MgzCustomMap", "resetKey timeout");
                key = source + "mgzSession";
                lastSession = "init";
                mapCustomRequest.put(key, lastSession);
                key = source + "mgzViewId";
                lastSession = String.valueOf(currentTime);
                mapCustomRequest.put(key, lastSession);
                key = source + "reset_time";
                lastSession = String.valueOf(currentTime);
                mapCustomRequest.put(key, lastSession);

                // This key is shared by all sources and is written whenever any source resets.
                mapCustomRequest.put("mgzMappingVersion", String.valueOf(OnlineSyncUtil.getAppId()));
            }
        }
        // The webview version and the save happen on every call, even when no source was reset.
        putWebviewVersion(mapCustomRequest);
        saveRequestParams(mapCustomRequest);
        return mapCustomRequest;
    }

    public static void saveRequestParams(Map mapCustomRequest) {
        LockScreenSettings.getDataBox().putString("mgz_resettable_request_params", JSON.toJSONString(mapCustomRequest));
    }

    /**
     * Read, change, save: the new session is stored under "<source>mgzSession" and the other
     * stored entries are kept.
     */
    public static void updateSession(String source, String session) {
        Map mapCustomRequest = getRequestParams();
        mapCustomRequest.put(source + "mgzSession", session);
        saveRequestParams(mapCustomRequest);
    }
}
