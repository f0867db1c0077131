/*
 * Turns a JSON response into a list of maps, guided by a description map from output keys to path
 * descriptions. Callers set the response text, the descriptions and optionally the mapping rules
 * config, then call getResponseData. It finds the row array through the "data" description,
 * evaluates the other descriptions on each row through getJsonDesValue, which walks "->" steps and
 * "//" alternatives and hands single steps to getValueOfNode, and collects top-level "out_" values
 * into a leading map. MappingRules, when set, transform each extracted value by its key.
 */
package json.response;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.jsonMapping.utils.MappingLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mapping.MappingRules;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonResponseParser implements ResponseParser {
    /**
     * Maps output keys to descriptions: "data" locates the row array, keys starting with out_ are
     * read once from the top-level object, and all others are read from each row. Must be set
     * before getResponseData.
     */
    private Map parameterDescriptions;
    private JSONObject responseJson;
    private Context context;
    /**
     * Null means extracted values are used as read.
     */
    private MappingRules mappingRules;

    /**
     * Raw text, kept so a response that is itself a JSON array can be read when there is no data
     * description.
     */
    private String responseString;

    public JsonResponseParser(Context context) {
        this.context = context;
    }

    // Alternative descriptions are separated by "//".
    private List splitDescriptions(String descriptions) {
        if (descriptions.contains("//")) {
            String[] methodStrings = descriptions.split("//");
            for (String desStrings : methodStrings)
                MappingLog.d("ResponParserV1 checkOtherDes desStrings is " + desStrings);
            return Arrays.asList(methodStrings);
        }else{
            return Collections.singletonList(descriptions);
        }
    }
    /**
     * Evaluates each out_ description against the top-level object and stores the result without
     * the prefix, e.g. out_total as total. Passing "out_" as the key makes arrays on the path be
     * entered at their first item. Null results are kept, and only getTargetValue is applied, not
     * getAppendValue. With responseJson null the map is empty.
     */
    private Map initOutValues() {

        Map valuesMap = new HashMap();
        if (responseJson == null) {
            return valuesMap;
        }
        for (Map.Entry entry : ((Set<Map.Entry>) parameterDescriptions.entrySet())) {
            String key = (String) entry.getKey();
            if(TextUtils.equals(key, "data")){
                continue;
            }
            if(!key.startsWith("out_")){
                continue;
            }
            key = key.substring("out_".length());
            Object object = getJsonDesValue("out_",(String) entry.getValue(), responseJson);
            if(mappingRules!=null){
                object = mappingRules.getTargetValue(key, object);
            }
            MappingLog.d("initOutValueFirst:" + key+",value:"+object);
            valuesMap.put(key, object);
        }
        return valuesMap;
    }
    /**
     * Resolves a single path step on jsonNode; a step whose descriptor cannot be split yields
     * null.
     */
    private Object getValueOfNode(JSONObject jsonNode, String desString) {
        String[] nameAndType = JsonParseUtils.parseNameAndType(desString);
        if (nameAndType == null) {
            MappingLog.e("ResponParserV1 getJsonDesValue nameAndType is NULL : " + desString);
            return null;
        }
        String type = nameAndType[1];
        MappingLog.d("ResponParserV1 getJsonDesValue nameAndType is type : " + type+" ,pointer: "+desString);
        if (type.startsWith("array") && type.contains("array#>")) {
            // Only the value of the last array item is returned.
            int index = type.indexOf("#>");
            JSONArray array = (JSONArray) JsonParseUtils.getJsonValue(nameAndType[0], "array", jsonNode);
            int length = 0;
            if (array == null) {
                MappingLog.e("parseJsonObject parse item in array error : " + type);
                return null;

            }
            length = array.length();
            // For "items_array#>id_int" the type is "array#>id_int" and the sub-description
            // "id_int"; it may itself be an array step, so lookups nest. Each item is read with
            // mapping rules applied under the sub name.
            String subDesString = type.substring(index + 2);
            String[] subNameAndType = JsonParseUtils.parseNameAndType(subDesString);
            if (subNameAndType == null) {
                MappingLog.e("parseJsonObject parse subDesString error.subDesString : " + subDesString);
                return null;
            }
            Object subValue = new Object();
            for (int i = 0; i < length; i++) {
                // Items that are not objects give null, since getJsonDesValue returns null for a
                // null object.
                subValue = getJsonDesValue("", subDesString, array.optJSONObject(i));
                String targetName = subNameAndType[0];
                if (this.mappingRules != null) {
                    subValue = this.mappingRules.getTargetValue(targetName, subValue);
                    subValue = this.mappingRules.getAppendValue(targetName, subValue);
                }
                MappingLog.e("parseJsonObject parse item in array value : " + subValue);
            }
            return subValue;
        } else if (type.startsWith("array") && type.contains("array=")) {
            int index = type.indexOf("=");
            JSONArray array = (JSONArray) JsonParseUtils.getJsonValue(nameAndType[0], "array", jsonNode);
            if (array == null) {
                MappingLog.e("parseJsonObject parse item in array error : " + type);
                return null;

            }
            // Collects one value per item into a new array: "tags_array=name_string" over
            // [{"name":"a"},{"name":"b"}] gives ["a","b"].
            String subDesString = type.substring(index + 1);
            int length = array.length();
            JSONArray subArray = new JSONArray();
            String[] subNameAndType = JsonParseUtils.parseNameAndType(subDesString);
            if (subNameAndType == null) {
                MappingLog.e("parseJsonObject parse subDesString error.subDesString : " + subDesString);
                return null;
            }
            for (int i = 0; i < length; i++) {
                Object subValue = getJsonDesValue("", subDesString, array.optJSONObject(i));
                String targetName = subNameAndType[0];
                if (this.mappingRules != null) {
                    subValue = this.mappingRules.getTargetValue(targetName, subValue);
                    subValue = this.mappingRules.getAppendValue(targetName, subValue);
                }
                MappingLog.e("parseJsonObject parse item in array value : " + subValue);
                subArray.put(subValue);
            }
            return subArray;
        } else {
            // Plain types go straight to getJsonValue, whose IllegalArgumentException for an
            // unknown type is not caught here or by the callers in this class.
            return JsonParseUtils.getJsonValue(nameAndType[0], nameAndType[1], jsonNode);
        }
    }

    @Override
    public List getResponseData() {
        JSONArray jsonArray = getJSONArray();
        List valueList = null;
        // With no rows the list holds only the out_ map, or nothing when that map is empty.
        if (jsonArray == null || jsonArray.length() == 0) {
            MappingLog.e("getResponseData data is null.");
            valueList = new ArrayList();
            Map valuesMap = initOutValues();
            if (!valuesMap.isEmpty()) {
                valueList.add(valuesMap);
            }
            return valueList;
        }
        int lenght = jsonArray.length();
        valueList = new ArrayList(lenght);
        // A non-empty out_ map is always element 0, so row maps then start at index 1.
        Map valuesMap = initOutValues();
        if (!valuesMap.isEmpty()) {
            valueList.add(valuesMap);
        }
        for (int i = 0; i < lenght; i++) {
            // A non-object item gives null here, so every value is null and the row adds no map.
            JSONObject temObject = jsonArray.optJSONObject(i);
            // Reset for each row; the map is created only on the first non-null value.
            valuesMap = null;
            for (Map.Entry entry : ((Set<Map.Entry>) parameterDescriptions.entrySet())) {
                String key = (String) entry.getKey();
                if(TextUtils.equals(key, "data")){
                    continue;
                }
                if(key.startsWith("out_")){
                    continue;
                }
                // The empty key makes arrays met mid-path expand item by item rather than be cut
                // to their first item.
                Object object = getJsonDesValue("",(String) entry.getValue(), temObject);
                // getTargetValue runs before getAppendValue, both keyed by the output key, and the
                // null check comes after both, so it sees the mapped value.
                if (this.mappingRules != null) {
                    object = this.mappingRules.getTargetValue(key, object);
                    object = this.mappingRules.getAppendValue(key, object);
                }
                if (object == null) continue;
                if (valuesMap == null) {
                    valuesMap = new HashMap();
                }
                valuesMap.put(key, object);
            }
            if (valuesMap != null) {
                valueList.add(valuesMap);
            }
        }

        MappingLog.d("ResponParserV1 getResponseData:" + valueList);
        return valueList;
    }

    @Override
    public void setJsonObject(JSONObject json_obj) {
        if (json_obj != null) {
            this.mappingRules = new MappingRules(json_obj);
        } else {
            this.mappingRules = null;
        }
    }

    @Override
    public void setResponse(String responseString) {
        // A parse failure is only logged; responseString is stored first so getJSONArray can still
        // read a top-level array.
        try {
            this.responseString = responseString;
            responseJson = new JSONObject(responseString);
        } catch (Throwable e) {
            MappingLog.e("ResponParserV1 Exception: " + e + " ,setRespon error : " + responseString);
        }
    }

    @Override
    public void setParameterDescriptions(Map parameterDescriptions) {
        this.parameterDescriptions = parameterDescriptions;
        MappingLog.d("ResponParserV1 setParameterDescriptions:"+parameterDescriptions);
    }

    /**
     * Returns null when descriptions are unset or empty, when there is no data description and the
     * raw text is not a JSON array, when responseJson is null, or when the data path does not end
     * in an array.
     */
    public JSONArray getJSONArray( ) {
        if(parameterDescriptions==null|| parameterDescriptions.isEmpty()){
            MappingLog.e("ResponParserV1 getJSONArray parameterDescriptions not init.");
            return null;
        }
        String dataDes = (String) parameterDescriptions.get("data");
        MappingLog.e("ResponParserV1 dataDes:"+dataDes);
        if(TextUtils.isEmpty(dataDes)){
            // Without a data description the whole response is expected to be an array.
            try {
                return new JSONArray(responseString);
            } catch (Throwable e) {
                MappingLog.e("ResponParserV1 dataDes is empty : "+responseString);
                return null;
            }
        }


        if (responseJson == null) {
            MappingLog.e("ResponParserV1 getJSONArray responJson is NULL.");
            return null;
        }
        MappingLog.d("ResponParserV1 dataDes:"+dataDes);
        // The key "data" makes any array met along the path be entered at its first item.
        Object obj = getJsonDesValue("data", dataDes, responseJson);
        if (obj instanceof JSONArray) {
            return (JSONArray) obj;
        }
        MappingLog.d("ResponParserV1 getJSONArray error:"+obj);
        return null;
    }
    // Path steps are separated by "->".
    public List getJsonDesArray(String description){
        if(TextUtils.isEmpty(description)){
            MappingLog.e("ResponParserV1 getJsonDesArray is empty");
            return null;
        }

        String[] methodArray = description.split("->");
        if(methodArray.length==0){
            MappingLog.e("ResponParserV1 getJsonDesArray splite error:"+description);
            return null;
        }
        return Arrays.asList(methodArray);
    }
    /**
     * Applies each path step to the previous result. A JSONArray with at least one item is
     * entered at its first item for the "data" and "out_" keys, or item by item for other keys,
     * where non-object items are copied as they are.
     */
    public Object getJsonDesValue(String key,String methodDes, JSONObject responJson) {
        if (responJson == null) {
            MappingLog.e("ResponParserV1 getJsonDesValue responJson is NULL.");
            return null;
        }
        if(TextUtils.isEmpty(methodDes)){
            MappingLog.e("ResponParserV1 getJsonDesValue methodDes is empty.");
            return null;
        }

        // Declared outside the loop, so when no alternative yields a value the last alternative's
        // result is returned.
        Object node = null;
        List methodStrings = splitDescriptions(methodDes);

        // The first alternative that yields a non-empty value wins.
        for (String path : (List<String>)methodStrings) {
            List<String> desArray = getJsonDesArray(path);
            for (int i = 0; i < desArray.size(); i++) {
                String step = desArray.get(i);
                // Only the first step reads from responJson; each later step reads from the
                // previous result.
                if (i == 0) {
                    node = getValueOfNode(responJson, step);
                } else if (node instanceof JSONObject) {
                    node = getValueOfNode((JSONObject)node,step);
                } else if (node instanceof JSONArray&&((JSONArray) node).length()>0) {

                    MappingLog.d("ResponParserV1 ret instanceof JSONObject--" + i + "--key--"+key);
                    // For key "data", "result_array->list_array" reads list from the first item of
                    // result; for a row key it gives an array with one list per item of result.
                    if("data".equals(key)|| "out_".equals(key)){
                        node = getValueOfNode(((JSONArray) node).optJSONObject(0), step);
                    }else {
                        JSONArray subArray = new JSONArray();
                        for (int j = 0; j < ((JSONArray) node).length(); j++) {
                            Object itemObject = ((JSONArray) node).opt(j);
                            if (itemObject instanceof JSONObject) {
                                itemObject = getValueOfNode((JSONObject) itemObject, step);
                            }
                            subArray.put(itemObject);
                        }
                        node = subArray;
                    }
                }else{
                    // A null, a scalar or an empty array ends the descent: node is kept and the
                    // remaining steps only log.
                    MappingLog.e("ResponParserV1 getJsonDesValue error.:" + step + ",methodDes:"+path+", ret is "+node );
                }
            }
            // An empty string, such as optString gives for a missing name, counts as no value and
            // moves on to the next alternative; an empty object "{}" does not.
            if(node == null||TextUtils.isEmpty(node.toString())){
                continue;
            }
            MappingLog.d("ResponParserV1 getJsonDesValue 11111 methodDes.:" + path + ", ret is "+node );
            break;
        }
        MappingLog.d("ResponParserV1 getJsonDesValue methodDes.:" + methodDes + ", ret is "+node );
        return node;
    }

}
