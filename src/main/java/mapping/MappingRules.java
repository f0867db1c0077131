/*
 * Rewrites field values according to per-field rules built from a JSON object. Each top-level key,
 * "appendString" included, becomes a RuleItem parsed from "from=to" pairs joined by "//". The
 * "appendString" value is also parsed with fastjson as a map of suffixes per key. getTargetValue
 * finds a field's RuleItem, maps the string form of the value and converts the result back to the
 * original value's type. getAppendValue concatenates the configured suffix onto the value.
 */
package mapping;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.transsion.jsonMapping.utils.MappingLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MappingRules {

    /**
     * Lookup table for one field. mappingValues stays null when the rule string is empty or
     * parsing throws, and every lookup then returns null.
     */
    private static class RuleItem {
        private HashMap mappingValues;

        RuleItem(String mappingValue) {
            try {
                mappingValues = parseMapping(mappingValue);
            } catch (Exception e) {
                MappingLog.e("Rules  Exception:" + e);
            }
            MappingLog.d("Rules init RuleItem  mappingValue:" + mappingValue);
        }

        // entries are "key=value" pairs separated by "//"
        private HashMap parseMapping(String mappingValue) {
            if (TextUtils.isEmpty(mappingValue)) {
                return null;
            }

            String[] split = mappingValue.split("//");
            int length = split.length;
            if (length == 0) {
                return null;
            }

            HashMap hashMap = new HashMap(length);
            for (String value : split) {
                // A piece without "=" or with nothing after it is skipped. With several "=" only
                // the first two parts count, so "a=b=c" maps a to b. A repeated key keeps its last
                // value.
                String[] keyValue = value.split("=");
                if (keyValue.length > 1) {
                    hashMap.put(keyValue[0], keyValue[1]);
                }
            }
            return hashMap;
        }

        /**
         * Returns null when nothing matches and there is no "default" entry; getTargetValue then
         * keeps the original.
         */
        String getMappedValue(String orivalue) {
            if (mappingValues == null || mappingValues.isEmpty()) {
                return null;
            }

            String value = (String) mappingValues.get(orivalue);
            // Example: with "1=on//0=off//default=unknown", "1" gives "on" and "2" falls back to
            // "unknown".
            if (value==null) {
                value = (String) mappingValues.get("default");
                MappingLog.d("Rules " + orivalue + " set as default : " +  value);
            }

            MappingLog.d("Rules " + orivalue + "=" + value);
            return value;
        }
    }

    private HashMap ruleItems;
    private HashMap appendMap;

    public MappingRules(JSONObject rules) {
        initRules(rules);
        initAppendMap(rules);
    }

    private void initAppendMap(JSONObject rules) {
        appendMap = new HashMap();
        String appendString = rules.optString("appendString");
        MappingLog.d("Rules initAppendMap:" + appendString);
        Map map = JSON.parseObject(appendString);
        if (map != null) {
            for (Object key : map.keySet()) {
                MappingLog.d("Rules initAppendMap:" + key + "-----" + map.get(key));
                // Keys and values are stored through String.valueOf, so numbers or nested objects
                // become their string form.
                appendMap.put(String.valueOf(key), String.valueOf(map.get(key)));
            }

        }
    }

    private void initRules(JSONObject rules) {
        MappingLog.d("Rules initRules:");
        int length = rules.length();

        ruleItems = new HashMap(length);
        Iterator<String> keys = rules.keys();
        while (keys.hasNext()) {
            String key = String.valueOf(keys.next());
            // Every rule value is turned into a string, so a nested object rule becomes its JSON
            // text and is then split like any other.
            String ruleValue = String.valueOf(rules.opt(key));

            ruleItems.put(key, new RuleItem(ruleValue));
        }
        MappingLog.d("Rules initRules:" + ruleItems);
    }

    /**
     * Parses the mapped string as the original's type: an Integer 1 with the mapped value "5"
     * yields the Integer 5. A non-numeric string for a numeric original throws
     * NumberFormatException. Boolean parsing gives false for anything but "true", ignoring case.
     * Any other type returns the original unchanged and ignores the mapping.
     */
    private Object convertToType(Object orivalue, String string) {
        if (orivalue instanceof Boolean) {
            MappingLog.d("stringToTargetType Boolean->orivalue:" + orivalue);
            return Boolean.parseBoolean(string);
        } else if (orivalue instanceof Double) {
            MappingLog.d("stringToTargetType Double->orivalue:" + orivalue);
            return Double.parseDouble(string);
        } else if (orivalue instanceof Integer) {
            MappingLog.d("stringToTargetType Integer->orivalue:" + orivalue);
            return Integer.parseInt(string);
        } else if (orivalue instanceof Long) {
            MappingLog.d("stringToTargetType Long->orivalue:" + orivalue);
            return Long.parseLong(string);
        } else if (orivalue instanceof String) {
            MappingLog.d("stringToTargetType String->orivalue:" + orivalue);
            return string;
        } else {
            MappingLog.d("stringToTargetType else->orivalue:" + orivalue);
            return orivalue;
        }
    }

    public Object getAppendValue(String key, Object orivalue) {
        String append;
        if (appendMap == null || appendMap.isEmpty()) {
            MappingLog.d("Rules getTargetAppendValue : " + key + ", rules is empty.");
            return orivalue;
        } else {
            append = (String) appendMap.get(key);
            MappingLog.d("Rules getTargetAppendValue  appendString: " + append);
            // Concatenation turns the result into a String: 12 with the suffix "px" gives "12px".
            return !TextUtils.isEmpty(append) ? orivalue + append : orivalue;
        }
    }

    public Object getTargetValue(String targetName, Object orivalue) {
        if (ruleItems.isEmpty()) {
            MappingLog.d("Rules getTargetValuetargetName : " + targetName + ", rules is empty.");
            return orivalue;
        }

        RuleItem ruleItem = (RuleItem) ruleItems.get(targetName);
        if (ruleItem == null) {
            MappingLog.d("Rules getTargetValue,Can not find item : " + targetName);
            return orivalue;
        }

        // Matching uses String.valueOf, so the Integer 1 and the String "1" hit the same rule
        // entry.
        String ret = ruleItem.getMappedValue(String.valueOf(orivalue));
        if (ret == null) {
            MappingLog.d("Rules getTargetValue,ret is null."
                    + "targetName is " + targetName + ","
                    + "return :" + orivalue);
            return orivalue;
        }

        return convertToType(orivalue, ret);
    }
}
