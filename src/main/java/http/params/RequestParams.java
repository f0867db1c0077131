/*
 * Collects request parameters as lists of strings under string keys, kept in insertion order, and
 * renders them as a key=value string joined by &. put goes through addValue into multiValues,
 * while values is filled only by putAll from another instance. The MediaType constants name body
 * content types, and MEDIA_TYPE is APPLICATION_JSON.
 */
package http.params;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;

public class RequestParams implements Serializable {

    public static final MediaType TEXT_PLAIN;
    public static final MediaType APPLICATION_JSON;
    public static final MediaType OCTET_STREAM;
    static {
        TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");
        APPLICATION_JSON = MediaType.parse("application/json;charset=utf-8");
        OCTET_STREAM = MediaType.parse("application/octet-stream");
    }
    public static final MediaType MEDIA_TYPE = APPLICATION_JSON;

    /**
     * Each key maps to an ArrayList of strings, and the order keys were first added decides the
     * order toString writes them.
     */
    public LinkedHashMap multiValues;
    public LinkedHashMap values;

    public RequestParams() {
        init();
    }
    private void init() {
        multiValues = new LinkedHashMap();
        values = new LinkedHashMap();
    }
    // Appends the value to the key's list; when replace is set the list is cleared first.
    private void addValue(String key, String value, boolean replace) {
        if(key!=null&&value!=null){

            List alue = (List) multiValues.get(key);
            if (alue == null) {
                alue = new ArrayList();
                multiValues.put(key, alue);
            }
            if(replace)
                alue.clear();
            alue.add(value);
        }
    }
    /**
     * Entry references are copied, so the value lists become shared with other and a later put on
     * either instance changes both; equal keys take other's entry.
     */
    public void putAll(RequestParams other) {
        if(other!=null){
            if(other.multiValues != null&& !other.multiValues.isEmpty()) {
                multiValues.putAll(other.multiValues);
            }

            if(other.values != null&& !other.values.isEmpty()) {
                values.putAll(other.values);
            }
        }
    }
    /**
     * Only replace[0] is read, and it defaults to true: put("a","1") then put("a","2") leaves [2],
     * and a following put("a","3",false) gives [2, 3]. A null key or value is ignored.
     */
    public void put(String a, String b, boolean...replace) {
        if(replace!=null&&replace.length>0){
            addValue(a, b,replace[0]);
        }else{
            addValue(a, b,true);
        }
    }


    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry entry : (Set<Map.Entry>) multiValues.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            // The value is a List and prints as e.g. [1, 2], with no encoding; entries of values
            // are written after all multiValues entries.
            result.append(entry.getValue());
        }
        for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue());
        }

        return result.toString();
    }
}
