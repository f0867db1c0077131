/*
 * Holds one screen's wallpaper data in final fields set once by the constructor: online wallpapers
 * grouped by string key, the local wallpapers, and a map from string keys to integer steps.
 */
package com.transsion.lockscreen.common.bean;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiData {

    public final HashMap<String, List<OnlineWp>> sources;

    public final List<MgzWallpaper> local;

    public final Map<String,Integer> stepMap;

    public UiData(HashMap<String, List<OnlineWp>> sources, Map<String,Integer> stepMap, List<MgzWallpaper> local) {
        this.sources = sources;
        this.local = local;
        this.stepMap = stepMap;
    }
}
