/*
 * Same shape as HideBeans but typed as HashMap; ToolBoxMgr fills it from the like store.
 */
package com.transsion.magazineservice.creative.toolbox;

import java.util.HashMap;
import java.util.Set;

public class LikeBeans {

    public HashMap<String, Set<String>> sourceIds;

    public LikeBeans() {
        sourceIds = new HashMap<>();
    }
}
