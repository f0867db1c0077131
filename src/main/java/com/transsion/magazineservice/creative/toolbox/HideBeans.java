/*
 * Mutable map from a source key to a set of ids, filled by ToolBoxMgr.
 */
package com.transsion.magazineservice.creative.toolbox;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HideBeans {
    public Map<String, Set<String>> sourceIds;

    public HideBeans() {
        sourceIds = new HashMap<>();
    }
}
