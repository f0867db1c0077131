/*
 * Reads a source's mapping rules as a JSONObject and returns an empty object when the source is
 * empty, no rules are stored or the text is not valid JSON, so callers can read keys with
 * optString directly.
 */
package com.transsion.magazineservice.config;

import android.text.TextUtils;

import com.transsion.magazineservice.creative.OnlineSyncUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MappingRulesUtil {
    /**
     * Get the rules, there will be no NPE
     */
    public static JSONObject getRulesJson(String source) {
        JSONObject mjo = new JSONObject();
        if (!TextUtils.isEmpty(source)) {
            String rulesJson = OnlineSyncUtil.getMappingCenter().getMappingRules(source);
            if (!TextUtils.isEmpty(rulesJson)) {
                try {
                    mjo = new JSONObject(rulesJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mjo;
    }
}
