/*
 * Gives built-in wallpapers rotating in-app description references. The V1, V2, V3 and V5 sources
 * call applyDefaultDescriptions on their freshly loaded list just before they report success.
 * Entries that are not BuiltinWp are skipped and do not advance the rotation.
 */
package app.builtin.wps;

import app.log.DebugLog;
import app.resids.BuiltInWpCountryIds;

import com.transsion.lockscreen.common.bean.MgzWallpaper;
import com.transsion.lockscreen.wps.builtin.bean.BuiltinWp;

import java.util.Arrays;
import java.util.List;

public abstract class BuiltInWpsLang {
    /**
     * Three entries, each the "IN_APP:" prefix followed by a country id. The list size sets the
     * rotation period, so index runs 0, 1, 2 and then wraps.
     */
    public static final List inAppDescriptions = Arrays.asList(
            "IN_APP:" + BuiltInWpCountryIds.countryId1,
            "IN_APP:" + BuiltInWpCountryIds.countryId2,
            "IN_APP:" + BuiltInWpCountryIds.countryId3);

    public static void applyDefaultDescriptions(List wps) {
        DebugLog.info("BuiltInWpsLang", "parseBuiltInLang():");
        int descriptionCount = inAppDescriptions.size();
        int index = 0;
        BuiltinWp lastBuiltin = null;
        for (Object item : wps) {
            MgzWallpaper wp = (MgzWallpaper) item;
            if (wp instanceof BuiltinWp) {
                ((BuiltinWp) wp).description = (String) inAppDescriptions.get(index);
                lastBuiltin = (BuiltinWp) wp;
                // cycle through the in-app descriptions
                if (++index >= descriptionCount) {
                    index = 0;
                }
            }
        }
        // Four wallpapers get 0,1,2,0 from the loop; the remainder of 1 then resets the last one
        // to index 1. The remainder counts only BuiltinWp entries.
        int remainder = index;
        // lastBuiltin cannot be null here, because index reaches 1 only after at least one
        // BuiltinWp was seen. A single wallpaper therefore ends with entry 1 rather than entry 0.
        if (remainder == 1) {
            lastBuiltin.description = (String) inAppDescriptions.get(1);
        }
    }
}
