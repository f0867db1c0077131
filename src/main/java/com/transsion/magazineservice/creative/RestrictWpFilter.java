/*
 * Applies daily page-view caps to wallpapers of a source, using limits stored as JSON in the
 * LockScreenSettings data box. isReachLimit sums today's show counts against a per-source total
 * cap and a per-group cap; pvFilter drops sourceType 1 wallpapers when offlineTimeout is set and
 * passes the rest to WpsFilterRearranger with the source cap.
 */
package com.transsion.magazineservice.creative;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import java.util.List;

import app.log.DebugLog;
import app.magazine.TextDateUtil;
import app.magazine.WpsFilterRearranger;
import app.utils.LockScreenSettings;

public abstract class RestrictWpFilter {

    /**
     * Returns the cap for source from the source_total_max_pv object, or -1 when the setting is
     * empty or fails to parse; a non-positive result disables the total check in isReachLimit.
     */
    public static int getSourceTotalMaxPv(String source) {
        String sourceTotalMaxPv = LockScreenSettings.getDataBox().getString("source_total_max_pv", "");
        if (!TextUtils.isEmpty(sourceTotalMaxPv)) {
            try {
                JSONObject jsonObject = JSON.parseObject(sourceTotalMaxPv, Feature.OrderedField);
                return jsonObject.getIntValue(source);
            } catch (Exception e) {
                DebugLog.error("RestrictWpFilter", "getSourceTotalMaxPv error:" + e.getMessage());
            }
        }
        return -1;
    }

    public static boolean isReachLimit(List<OnlineWp> offlineList, OnlineWp wp, String source) {
        int sourceTotalMaxPv = getSourceTotalMaxPv(source);
        String groupId = wp.getGroupId();
        int curTotalPv = 0;
        int curGroupPv = 0;
        for (OnlineWp item : offlineList) {
            if (item == null) continue;
            // Only items last shown on the current day count; older show counts are ignored, so
            // the totals start over each day.
            if (TextDateUtil.isSameDayAsNow(item.getLastShowTime())) {
                curTotalPv += item.getShowPv();
                if (groupId != null && groupId.equals(item.getGroupId())) {
                    curGroupPv += item.getShowPv();
                }
            }
        }
        // Example: cap 10 and two items shown today with 4 and 6 views give 10 >= 10, so
        // reachTotal is true; a cap of 0 or -1 never triggers.
        boolean reachTotal = sourceTotalMaxPv > 0 && curTotalPv >= sourceTotalMaxPv;
        int groupMaxPv = wp.getGroupMaxPv();
        boolean reachGroup = groupMaxPv > 0 && curGroupPv >= groupMaxPv;
        if (DebugLog.isLoggingEnabled()) {
            String sourceLine = "source:" + source + " groupId:" + groupId;
            String totalLine = "curTotalPv:" + curTotalPv + " sourceTotalMaxPv:" + sourceTotalMaxPv + " reachTotal:" + reachTotal;
            String groupLine = "curGroupPv:" + curGroupPv + " groupMaxPv:" + groupMaxPv + " reachGroup:" + reachGroup;
            DebugLog.debugLines("RestrictWpFilter", "isReachLimit", sourceLine, totalLine, groupLine);
        }
        if (reachTotal || reachGroup) {
            return true;
        }
        return false;
    }

    private static boolean isOfflineSource(boolean offlineTimeout, OnlineWp it) {
        return offlineTimeout && it.sourceType == 1;
    }

    public static List<OnlineWp> pvFilter(boolean offlineTimeout, String source, List<OnlineWp> list) {
        DebugLog.debugLines("RestrictWpFilter", "pvFilter offlineTimeout:" + offlineTimeout);
        int sourceTotalMaxPv = RestrictWpFilter.getSourceTotalMaxPv(source);
        // Filters the passed list in place before delegating, so the caller's list loses those
        // items too.
        list.removeIf(it -> isOfflineSource(offlineTimeout, it));
        return WpsFilterRearranger.filterWpsAndLog(list, sourceTotalMaxPv, true);
    }
}
