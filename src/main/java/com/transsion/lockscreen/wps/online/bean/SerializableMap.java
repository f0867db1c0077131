/*
 * Wraps a map from string keys to string lists in a Serializable holder. setMap clears the map and
 * copies each value list, so later edits to the caller's lists don't reach it, while getMap
 * exposes the live map.
 */
package com.transsion.lockscreen.wps.online.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SerializableMap implements Serializable {
    private final Map<String, List<String>> m = new HashMap<>();

    public Map<String, List<String>> getMap() {
        return m;
    }

    public void setMap(Map<String, List<String>> val) {
        m.clear();
        Set<Map.Entry<String, List<String>>> entries = val.entrySet();
        for (Map.Entry<String, List<String>> entry : entries) {
            List<String> value = new ArrayList<>(entry.getValue());
            m.put(entry.getKey(), value);
        }
    }
}
