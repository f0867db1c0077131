/*
 * Keeps the online wallpapers whose displayScene is 0 or equals the requested scene and drops the
 * rest. It logs the input, dropped and kept ids lazily through DebugLog, and the result is always
 * a new list, never the caller's list.
 */
package com.transsion.magazineservice.creative;

import app.log.DebugLog;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import java.util.ArrayList;
import java.util.List;

public abstract class DisplaySceneFilter {
    /**
     * Elements are cast to OnlineWp, so the list must hold only that type; null elements are
     * skipped and appear in neither the dropped nor the kept log. Example: with scene 2, items
     * with displayScene 0 and 2 are kept and one with 1 is dropped.
     */
    public static List filter(List list, int scene) {
        DebugLog.debugLazy("FilterUtil", () -> buildInputLog(scene, list));
        if (list == null || list.isEmpty()) {
            return new ArrayList();
        }
        List dropList = new ArrayList();
        List keepList = new ArrayList();
        for (Object obj : list) {
            OnlineWp wp = (OnlineWp) obj;
            if (wp == null) {
                continue;
            }
            if (wp.displayScene == 0 || wp.displayScene == scene) {
                keepList.add(wp);
            } else {
                dropList.add(wp);
            }
        }
        DebugLog.debugLazy("FilterUtil", () -> buildDroppedLog(scene, dropList));
        DebugLog.debugLazy("FilterUtil", () -> buildOutputLog(scene, keepList));
        return keepList;
    }


    private static String buildInputLog(int scene, List list) {
        return DebugLog.format(
                "filterDisplayScene scene:%-1d input  :%-4d %s", scene,
                list == null ? 0 : list.size(),
                OnlineWp.printIds(list));
    }

    private static String buildDroppedLog(int scene, List list) {
        return DebugLog.format("filterDisplayScene scene:%-1d dropped:%-4d %s", scene,
                list.size(), OnlineWp.printIds(list));
    }

    private static String buildOutputLog(int scene, List list) {
        return DebugLog.format("filterDisplayScene scene:%-1d output :%-4d %s", scene,
                list.size(),
                OnlineWp.printIds(list));
    }
}
