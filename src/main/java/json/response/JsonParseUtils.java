/*
 * Splits a field descriptor into a name and a type, and reads a value of that type from a
 * JSONObject by name. getJsonValue maps a plain type to the matching opt accessor, while an array
 * descriptor carrying #> or = keeps its whole marker tail in the type for the caller to resolve.
 */
package json.response;

import android.text.TextUtils;

import com.transsion.jsonMapping.utils.MappingLog;

import org.json.JSONObject;

public abstract class JsonParseUtils {
    // Splits a descriptor such as "name_type" or "name_array#>..." into {name, type}.
    public static String[] parseNameAndType(String nameAndType) {
        if (TextUtils.isEmpty(nameAndType))
            return null;
        String name = "";
        String type = "";
        int index = 0;
        // array#> is tested before array=, so a descriptor holding both splits at array#>. index -
        // 1 drops the one character before the marker: "items_array#>id_int" gives {"items",
        // "array#>id_int"}.
        if (nameAndType.contains("array#>")) {
            index = nameAndType.indexOf("array#>");
            if (index == 0)
                return null;
            name = nameAndType.substring(0, index - 1);
            type = nameAndType.substring(index);
        } else if (nameAndType.contains("array=")) {
            index = nameAndType.indexOf("array=");
            if (index == 0)
                return null;
            name = nameAndType.substring(0, index - 1);
            type = nameAndType.substring(index);
        } else {
            // "user_name_string" gives {"user_name", "string"}; with no underscore the result is
            // null.
            int pos = nameAndType.lastIndexOf("_");
            if (pos != -1) {
                name = nameAndType.substring(0, pos);
                type = nameAndType.substring(pos + 1);
            } else {
                return null;
            }
        }
        return new String[]{name, type};
    }

    public static Object getJsonValue(String name, String type, JSONObject json) {
        // Case is ignored; a missing name gives the opt default such as 0, false, "", NaN or null,
        // and any type not listed throws.
        switch (type.toLowerCase()) {
            case "int":
                return json.optInt(name);
            case "long":
                return json.optLong(name);
            case "boolean":
                return json.optBoolean(name);
            case "string":
                return json.optString(name);
            case "double":
                return json.optDouble(name);
            case "obj":
                return json.optJSONObject(name);
            case "array":
                return json.optJSONArray(name);
            case "":
                MappingLog.e("JsonParseType type is empty. Name is " + name);
                return null;
            default:
                throw new IllegalArgumentException("JsonParseType optJson error. type:" + type);
        }
    }
}
