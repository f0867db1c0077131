/*
 * Reads source settings: getSourceNames joins the source names from the mapping center's config
 * keys, and getSourceType looks up a source in the source_type JSON setting.
 */
package com.transsion.magazineservice.creative;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.transsion.jsonMapping.bean.SourceKey;

import java.util.Set;

import app.log.DebugLog;
import app.utils.LockScreenSettings;

public abstract class SourceUtil {

    public static String getSourceNames() {
        Set<SourceKey> set = OnlineSyncUtil.getMappingCenter().getMappingConfigMap().keySet();
        StringBuilder names = new StringBuilder();
        for (SourceKey key : set) {
            if (key == null) continue;
            String source = key.getSource();
            if (!TextUtils.isEmpty(source)) {
                names.append(source).append(",");
            }
        }
        // Drops the trailing comma, so sources a and b give "a,b"; with none the result is an
        // empty string.
        if (names.length() > 0) {
            names.setLength(names.length() - 1);
        }
        String sourceNames = names.toString();
        DebugLog.debug("SourceUtil", "getSourceNames:" + sourceNames);
        return sourceNames;
    }

    public static int getSourceType(String source) {
        String json = LockScreenSettings.getDataBox().getString("source_type", "");

        // Returns -1 when the setting is empty or parsing fails; the exception is swallowed
        // without logging.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = JSON.parseObject(json, Feature.OrderedField);
                return jsonObject.getIntValue(source);
            } catch (Exception e) {
            }
        }
        return -1;
    }
}
