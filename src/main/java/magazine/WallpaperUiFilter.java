/*
 * Builds the wallpaper list for the UI: the shown wallpapers in their order, followed by the
 * not-yet-shown list merged with the selected direct wallpapers by
 * WpsFilterRearranger.insertDirectSource. The only decision made here is insertType, which starts
 * at 1 and switches to 0 when the scene's pick interval is positive and enough wallpapers lie
 * ahead of the first direct one to fill an interval. Everything is static; the class is abstract
 * and has no instances.
 */
package magazine;

import com.transsion.lockscreen.common.bean.MgzWallpaper;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import app.log.DebugLog;
import app.magazine.WpsFilterRearranger;

import java.util.ArrayList;
import java.util.List;

public abstract class WallpaperUiFilter {

    public static List combine(String source,
                               int scene,
                               List uiWps,
                               List shownWps,
                               List list,
                               List selWps) {
        if (DebugLog.isLoggingEnabled()) {
            DebugLog.debugLines("UiFilter", source + "combine ", "ui    Wps:" + uiWps.size() + OnlineWp.printIds(uiWps), "shown Wps:" + shownWps.size()
            + OnlineWp.printIds(shownWps), "no  Shown:" + list.size() + OnlineWp.printIds(list), "directWps:" + selWps.size()
            + OnlineWp.printIds(selWps));
        }
        // A copy, so shownWps itself is never modified.
        List result = new ArrayList(shownWps);
        int insertType = 1;
        if (!uiWps.isEmpty()) {
            //ui has wps
            Object lastWp = uiWps.get(uiWps.size() - 1);
            result.indexOf(lastWp);
        }
        // Stays -1 when nothing is selected; otherwise the interval is read from the first
        // selected wallpaper only.
        int pickInterval = -1;
        if (!selWps.isEmpty()) {
            pickInterval = WpsFilterRearranger.getIntervalForScene((OnlineWp) selWps.get(0), scene);
        }

        final int finalPickInterval = pickInterval;
        DebugLog.debugLazy("UiFilter", () -> describeInterval(scene, finalPickInterval));

        // An interval of zero or less leaves insertType at 1.
        if (pickInterval > 0) {
            boolean withInterval = false;
            if (!shownWps.isEmpty()) {
                // Stays -1 when no shown wallpaper is a non-normal online wallpaper.
                int directWpIndex = -1;

                // first shown wallpaper that is an online wp of a non-normal type
                for (int i = 0; i < shownWps.size(); i++) {
                    // Every shown element must be an MgzWallpaper, or the cast throws.
                    MgzWallpaper wp = (MgzWallpaper) shownWps.get(i);
                    //online wp item
                    if (!(wp instanceof OnlineWp)) {
                        continue;
                    }
                    if (((OnlineWp) wp).isNormalType()) {
                        continue;
                    }
                    directWpIndex = i;
                    break;
                }
                DebugLog.debugJoined("UiFilter", source + "combine ", "firstDirectIndex:" + directWpIndex);
                // With shown wallpapers but an empty not-shown list, withInterval stays false.
                if (!list.isEmpty()) {
                    // The remainder counts leftover items added to the count before the first
                    // direct one, e.g. interval 3, list size 7 gives remainder 1; with
                    // directWpIndex 2, 2 + 1 >= 3 so the interval applies, while no direct item
                    // and one shown wallpaper give 1 + 1 < 3 and it does not.
                    int remainder = list.size() % pickInterval;
                    if (remainder == 0) {
                        if (directWpIndex == -1) {
                            if (shownWps.size() >= pickInterval) {
                                withInterval = true;
                            }
                        } else if (directWpIndex >= pickInterval) {
                            withInterval = true;
                        }
                    } else {
                        if (directWpIndex == -1) {
                            if (shownWps.size() + remainder >= pickInterval) {
                                withInterval = true;
                            }
                        } else if (directWpIndex + remainder >= pickInterval) {
                            withInterval = true;
                        }
                    }
                }
            } else {
                // Nothing shown yet, so insertion with the interval applies straight away.
                withInterval = true;
            }
            if (withInterval) {
                insertType = 0;
            }

        }
        DebugLog.debugJoined("UiFilter", source + "combine ", "insertType:" + insertType);
        // The merged list always goes after the shown wallpapers.
        result.addAll(WpsFilterRearranger.insertDirectSource(list, selWps, insertType, scene));
        if (DebugLog.isLoggingEnabled()) {
            DebugLog.debugJoined("UiFilter", source + "combine ", "combined result:" + result.size() + OnlineWp.printIds(result));
        }
        return result;

    }

    /**
     * Used only for logging and built lazily through debugLazy; scene 1 is labelled lockscreen and
     * any other scene homepage.
     */
    private static String describeInterval(int scene, int pickInterval) {
        return "combine pickInterval "
        + "scene:" + scene
        + ((scene == 1) ? "(lockscreen)" : "(homepage)")
        + " interval:" + pickInterval;
    }
}
