/*
 * Filters wallpapers and checks URLs against regex whitelists and blacklists stored in shared
 * preferences. filterWhiteList keeps only items whose magazine_url fully matches a whitelist
 * pattern. isInBlackList reports whether one URL matches a blacklist pattern. Both rely on
 * matchesAny, and a missing or empty stored list disables filtering.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.databox.SharedPreferencesUtil;
import app.log.DebugLog;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @Description 通过正则过滤只匹配出需要的 wp数据
 */
public abstract class UrlFilter {

    /**
     * Patterns must match the whole URL (matches, not find) and are compiled on every call. A null
     * list or URL, or an invalid pattern, throws inside the loop and returns false, so patterns
     * after a bad one are never tried.
     */
    public static boolean matchesAny(String url, List<String> patterns) {
        try {
            for (String pattern : patterns) {
                if (Pattern.compile(pattern).matcher(url).matches()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("UrlRegFilter->", "matcher url ex");
        }
        return false;
    }

    //过滤白名单
    public static List<OnlineWp> filterWhiteList(Context mContext, List<OnlineWp> rawList) {
        // A null context or list returns rawList unchanged; a missing or empty whitelist also
        // returns the same list instance, not a copy.
        if (mContext == null || rawList == null) return rawList;
        List<String> whiteList = SharedPreferencesUtil.getObjectList(mContext, "key_check_white_list", String.class);
        if (whiteList == null || whiteList.isEmpty()) {
            return rawList;
        }

        //打印数据
        logFilterLists(rawList, whiteList);

        List<OnlineWp> resultList = new ArrayList<>();

        for (OnlineWp wp : rawList) {
            String url = wp.magazine_url;
            // Items with an empty magazine_url are kept unfiltered, so they survive even a
            // non-empty whitelist.
            if (TextUtils.isEmpty(url)) {
                //TODO 不确定这种情况是否需要保留
                resultList.add(wp);
                continue;
            }
            if (matchesAny(url, whiteList)) {
                Log.e("UrlRegFilter->", "进了白名单url：" + url);
                resultList.add(wp);
            }
        }
        return resultList;
    }

    //是否是黑名单 url
    public static boolean isInBlackList(Context mContext, String url) {
        // A null or empty URL, a null context or an absent blacklist counts as not blacklisted.
        if (mContext == null || url == null || TextUtils.isEmpty(url)) {
            return false;
        }
        List<String> list = SharedPreferencesUtil.getObjectList(mContext, "key_check_black_list", String.class);
        if (list == null || list.isEmpty()) {
            return false;
        }
        return matchesAny(url, list);
    }

    /**
     * Dumps both lists only when debug logging is enabled, so the loops cost nothing otherwise.
     */
    private static void logFilterLists(List<OnlineWp> rawList, List<String> whiteList) {

        if (!DebugLog.isLoggingEnabled()) {
            return;
        }
        DebugLog.error("UrlRegFilter->", " filterWhiteList ----------------原始数据 -------------------------size :" + rawList.size());
        for (OnlineWp wp : rawList) {
            DebugLog.error("UrlRegFilter->", "url：" + wp.magazine_url);
        }
        DebugLog.error("UrlRegFilter->", " filterWhiteList ----------------白名单 -------------------------size :" + whiteList.size());
        for (String s : whiteList) {
            DebugLog.error("UrlRegFilter->", "url：" + s);
        }
    }
}
