/*
 * Tops up a short wallpaper list with wallpapers the user reserved earlier, and also reads and
 * clears the legacy reserved-id record that ReserveWpManager migrates from. checkAppendReserveWps
 * acts only when the list has fewer than VIEWABLE_WPS_THRESHOLD entries. It loads the like, hide
 * and remove settings, and readReservedWps turns ReserveWpManager's beans into OnlineWp objects
 * through getReservedOnlineWps. appendReservedWps then removes duplicates of the originals, ranks
 * the rest by source and locale match, and cuts the result to the threshold.
 */
package com.transsion.magazineservice.creative.reserve;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.transsion.jsonMapping.utils.Utils;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.lockscreen.wps.online.bean.OnlineWpsParser;
import com.transsion.magazineservice.creative.CreativeUtil;
import com.transsion.magazineservice.creative.reserve.v2.ReserveWpManager;
import com.transsion.magazineservice.creative.reserve.v2.ReservedBeans;
import com.transsion.magazineservice.creative.toolbox.ToolboxUtil;

import app.log.DebugLog;
import app.utils.LockScreenSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CreativeReserveUtil
{
    private static final String TAG = "CreativeReserveUtil";

    @NonNull
    private static List<OnlineWp> appendReservedWps(@NonNull List<String> source, @NonNull List<OnlineWp> allOriWps,
            @NonNull List<OnlineWp> reservedWps)
    {
        // Identity is the string source + "-" + id. removeIf changes the caller's reservedWps list
        // in place, dropping every reserved wallpaper already among the originals.
        Set<String> allOriId = allOriWps.stream().map(wp -> wp.getSource() + "-" + wp.getId()).collect(Collectors.toSet());
        reservedWps.removeIf(wp -> allOriId.contains(wp.getSource() + "-" + wp.getId()));
        // 根据当前语言过滤appendReservedWps, 1. 匹配source+locale
        // 2. 匹配locale
        final ArrayList<OnlineWp> result = new ArrayList<>();
        final String locale = Utils.getLanguage();
        final List<OnlineWp> matchSourceAndLocale = new ArrayList<>();
        final List<OnlineWp> matchLocale = new ArrayList<>();
        final List<OnlineWp> matchNone = new ArrayList<>();
        // Each reserved wallpaper lands in exactly one bucket. A wallpaper whose source matches
        // but whose locale differs goes to matchNone, so a source match alone gives it no
        // priority.
        for (OnlineWp curWp : reservedWps)
        {
            final boolean containsSource = source.contains(curWp.source);
            final boolean isSameLocale = TextUtils.equals(locale, curWp.localeLanguage);
            if (containsSource && isSameLocale)
            {
                matchSourceAndLocale.add(curWp);
            }
            else if (isSameLocale)
            {
                matchLocale.add(curWp);
            }
            else
            {
                matchNone.add(curWp);
            }
        }
        // Originals come first and then the buckets in rank order, so truncation cuts the
        // lowest-ranked ones. For example, 15 originals, 3 source-and-locale matches and 4 locale
        // matches make 22, and the cut to 20 keeps 15, 3 and 2.
        result.addAll(allOriWps);
        result.addAll(matchSourceAndLocale);
        result.addAll(matchLocale);
        result.addAll(matchNone);
        DebugLog.info(TAG, "appendReservedWps origin:" + allOriWps.size() + "\n"
            + "appendReservedWps match source&lang:" + matchSourceAndLocale.size() + "\n"
            + "appendReservedWps match lang:" + matchLocale.size() + "\n"
            + "appendReservedWps match none:" + matchNone.size());
        // subList returns a view backed by result, not a separate list.
        final List<OnlineWp> finalResult = result.subList(0, Math.min(result.size(), ReserveWpManager.VIEWABLE_WPS_THRESHOLD));
        DebugLog.info(TAG, "appendReservedWps result:" + finalResult.size());
        return finalResult;
    }

    @NonNull
    public static List<OnlineWp> checkAppendReserveWps(@NonNull List<String> source, @NonNull List<OnlineWp> wps)
    {
        final int size = wps.size();
        // A list of exactly the threshold size counts as full and is returned unchanged.
        if (size < ReserveWpManager.VIEWABLE_WPS_THRESHOLD)
        {
            HashMap<String, Set<String>> likeIds = ToolboxUtil.loadLikeIds();
            HashMap<String, Set<String>> hiddenIds = ToolboxUtil.loadHideIds();

            DebugLog.debug(TAG, "checkAppendReserveWps all wps size:" + size + " < " + ReserveWpManager.VIEWABLE_WPS_THRESHOLD + " need to append reserved wps");
            final Map<String, List<String>> removeConfig2 = CreativeUtil.getRemoveConfig();
            // The remove config is passed in as the reservedIds argument, which filterRemovable
            // uses to drop entries.
            final List<OnlineWp> allReservedWps = readReservedWps(likeIds, hiddenIds, removeConfig2);
            DebugLog.debug(TAG, "checkAppendReserveWps all reserved wps size:" + allReservedWps.size());
            List<OnlineWp> afterReserveWps = appendReservedWps(source, wps, allReservedWps);
            DebugLog.debug(TAG, "checkAppendReserveWps after append all wps size:" + afterReserveWps.size());
            return afterReserveWps;
        }
        else
        {
            DebugLog.debug(TAG, "checkAppendReserveWps all wps size:" + size + " >= " + ReserveWpManager.VIEWABLE_WPS_THRESHOLD + " no need to append reserved wps");
            return wps;
        }
    }

    public static void clearReservedIds()
    {
        DebugLog.info(TAG, "clearReservedIds");
        LockScreenSettings.getDataBox().putString("creative_reserved_source_ids", "");
    }

    @NonNull
    public static Map<String, List<String>> getReservedIds()
    {
        // An empty stored string means nothing was saved. A parse failure is only logged, and both
        // cases end as an empty map.
        String ids = LockScreenSettings.getDataBox().getString("creative_reserved_source_ids", "");
        ReservedBean reservedBean = null;
        if (!TextUtils.isEmpty(ids))
        {
            try
            {
                reservedBean = JSON.parseObject(ids, ReservedBean.class);
            }
            catch (Exception e)
            {
                DebugLog.error(TAG, "getReservedIds() error : " + e.getMessage());
            }
        }
        Map<String, List<String>> idsMap = reservedBean == null ? null : reservedBean.getIds();
        if (idsMap == null)
        {
            // Collections.emptyMap is immutable, so callers must not add to the returned map.
            idsMap = Collections.emptyMap();
        }
        DebugLog.debug(TAG, "getReservedIds#source:" + idsMap.toString());
        return idsMap;
    }

    @NonNull
    private static List<OnlineWp> getReservedOnlineWps()
    {
        List<OnlineWp> result = new ArrayList<>();
        List<ReservedBeans.Bean> beans = ReserveWpManager.getInstance().getWpList();
        DebugLog.info(TAG, "getReservedOnlineWps beans result:" + beans.size());
        Map<String, List<OnlineWp>> oriWpMap = new HashMap<>();
        // Each source's wallpaper list is parsed only once and then cached in oriWpMap. The result
        // follows the bean order that ReserveWpManager keeps.
        beans.forEach(bean -> {
            List<OnlineWp> oriWps = oriWpMap.get(bean.source);
            if (oriWps == null)
            {
                oriWps = OnlineWpsParser.loadOnlineWps(bean.source);
                DebugLog.info(TAG, "getReservedOnlineWps ori wps source:" + bean.source + " size:" + oriWps.size());
                oriWpMap.put(bean.source, oriWps);
            }
            // Only the first wallpaper whose id equals the bean id is taken. A bean with no match
            // in its source is skipped without any log entry.
            oriWps.stream().filter(o -> o.getId().equals(bean.id)).findFirst().ifPresent(result::add);
        });
        DebugLog.info(TAG, "getReservedOnlineWps wps result:" + result.size());
        return result;
    }

    @NonNull
    private static List<OnlineWp> readReservedWps(HashMap<String, Set<String>> likeIds,
            HashMap<String, Set<String>> hiddenIds, @NonNull Map<String, List<String>> reservedIds)
    {
        final List<OnlineWp> reservedOnlineWps = getReservedOnlineWps();
        DebugLog.info(TAG, "readReservedWps origin result:" + reservedOnlineWps.size());
        // Like and hide states are applied to the list first, and then filterRemovable prunes it
        // in place.
        CreativeUtil.updateStates(reservedOnlineWps, likeIds, hiddenIds);

        CreativeUtil.filterRemovable(reservedOnlineWps, reservedIds);
        DebugLog.info(TAG, "readReservedWps filter result:" + reservedOnlineWps.size());
        return reservedOnlineWps;
    }
}
