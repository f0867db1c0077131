/*
 * Helpers that prepare and prune lists of OnlineWp wallpapers. updateStates writes tmpLikeState
 * and tmpShowState from per-source like and show sets; the removal checks (isNeedRemove,
 * mustBeRemoved, filterRemovable) then read tmpShowState, so they depend on states being applied
 * first. Removal settings come from the LockScreenSettings data box as JSON, and the list methods
 * change the passed list in place.
 */
package com.transsion.magazineservice.creative;

import android.net.Uri;
import android.text.TextUtils;

import app.log.DebugLog;
import app.magazine.BitmapUtil;
import app.magazine.MgzFileUtil;
import app.utils.LockScreenSettings;
import app.utils2.AppUtils;

import app.util.FileProviderUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CreativeUtil {
    /**
     * Rewrites each wallpaper path to a content URI string and grants packageName permission on
     * it; wallpapers whose path ends up empty are dropped from waitList in place.
     */
    public static void convertPathsToUris(List<OnlineWp> waitList, String packageName) {
        Iterator<OnlineWp> iterator = waitList.iterator();
        while (iterator.hasNext()) {
            OnlineWp wp = iterator.next();
            String wallpaperPath = wp.wallpaperPath;
            if (BitmapUtil.isContentPath(wallpaperPath)) {
                DebugLog.debug("CreativeUtil", "changeWpPathToUri already:" + wallpaperPath);
                Uri uri = Uri.parse(wallpaperPath);
                FileProviderUtil.grantUriPermission(AppUtils.getAppContext(), uri, packageName);
            } else {
                String sourceWallpaperPath = wallpaperPath;
                wallpaperPath = FileProviderUtil.getUriString(AppUtils.getAppContext(), wallpaperPath);
                wp.wallpaperPath = wallpaperPath;
                DebugLog.debug("CreativeUtil", "changeWpPathToUri from:" + sourceWallpaperPath + "\nto:" + wallpaperPath);
                if (!TextUtils.isEmpty(wallpaperPath)) {
                    Uri uri = Uri.parse(wallpaperPath);
                    FileProviderUtil.grantUriPermission(AppUtils.getAppContext(), uri, packageName);
                }
            }
            // Covers a conversion that returned an empty string; removal goes through the iterator
            // so the loop can keep going.
            if (TextUtils.isEmpty(wp.wallpaperPath)) {
                DebugLog.debug("CreativeUtil", "changeWpPathToUri null path id:" + wp.getId());
                iterator.remove();
            }
        }
    }

    /**
     * Reads config_remove_id as a map from source to a list of ids, e.g. {"src":["a","b"]}. An
     * empty setting, a parse error or a null parse result all yield an empty map, so callers never
     * get null.
     */
    public static Map<String, List<String>> getRemoveConfig() {
        String removeJson = LockScreenSettings.getDataBox().getString("config_remove_id", "");
        Map<String, List<String>> removeMap = null;
        if (!TextUtils.isEmpty(removeJson)) {
            try {
                Gson gson = new Gson();
                removeMap = gson.fromJson(removeJson, new TypeToken<Map<String, List<String>>>() {
                }.getType());
            } catch (Exception e) {
                DebugLog.error("CreativeUtil", "getRemoveConfig() error : " + e.getMessage());
            }
        }
        if (null == removeMap) {
            return Collections.emptyMap();
        }
        return removeMap;
    }

    /**
     * Returns true for a null wallpaper and otherwise when any of seven conditions holds: file
     * missing, moved, id in removeId, past destroy time, id in deleteId, expired, or hidden.
     */
    public static boolean isNeedRemove(boolean isClearActivate, OnlineWp wp, String removeId, List<String> deleteId) {
        if (wp == null) return true;
        long currentTimeMillis = System.currentTimeMillis();
        boolean isFileExist = MgzFileUtil.checkFile(wp.wallpaperPath);
        boolean destroy = currentTimeMillis > wp.getDestroyTime();
        boolean moveStatus = wp.moveStatus;
        boolean expiryDate = wp.isExpiryDate();
        // removeId is a single String, so String.contains matches when the id appears anywhere
        // inside it; removeId must not be null.
        boolean isRemoveId = removeId.contains(wp.magazine_id);
        boolean isDeleteId = deleteId != null && deleteId.contains(wp.magazine_id);
        // Hidden means tmpShowState is false, as set by applyState; wallpapers with sourceType 1
        // are never treated as hidden.
        boolean isHide = !wp.tmpShowState && wp.sourceType != 1;
        DebugLog.debug("CreativeUtil", "isNeedRemove:" + wp.magazine_id + " path:" + wp.wallpaperPath + " isFileExist:" + isFileExist + " move status:" + moveStatus + " remove id:" + isRemoveId + " destroy:" + destroy + " config removed:" + isDeleteId + " isExpiryDate:" + expiryDate + " isHide:" + isHide);
        if (!isFileExist || moveStatus || isRemoveId || destroy || isDeleteId || expiryDate || isHide) {
            return true;
        }
        return false;
    }

    /**
     * Reads source_override as a JSON object of source to int; only a value of exactly 1 gives
     * true, and an empty setting or parse error gives false.
     */
    public static boolean isSourceOverride(String source) {
        String configJson = LockScreenSettings.getDataBox().getString("source_override", "");

        int override = 0;
        if (!TextUtils.isEmpty(configJson)) {
            try {
                JSONObject jsonObject = JSON.parseObject(configJson, Feature.OrderedField);
                override = jsonObject.getIntValue(source);
            } catch (Exception e) {
                DebugLog.error("CreativeUtil", "parse source override err:" + e);
            }
        }
        return override == 1;
    }

    private static boolean isExpired(long now, List<String> deleteId, OnlineWp t) {
        // A wallpaper counts as expired only if it is past its destroy time and its id is not in
        // deleteId; deleteId must be non-null here.
        return now > t.getDestroyTime() && !deleteId.contains(t.getId());
    }

    /**
     * Same checks as isNeedRemove minus the destroy-time and expiry tests; a null wallpaper is
     * removed.
     */
    public static boolean mustBeRemoved(boolean clear, OnlineWp wp, String removeId, List<String> deleteId) {
        boolean remove = true;
        if (wp != null) {
            boolean fileExists = MgzFileUtil.checkFile(wp.wallpaperPath);
            boolean removeIds = removeId.contains(wp.magazine_id);
            boolean deleteIds = deleteId != null && deleteId.contains(wp.magazine_id);
            boolean moveStatus = wp.moveStatus;
            boolean isHide = !wp.tmpShowState && wp.sourceType != 1;
            remove = !fileExists || removeIds || deleteIds || moveStatus || isHide;
            DebugLog.debug("CreativeUtil", "mustBeRemoved#isHide:" + isHide + " id:" + wp.magazine_id);
        }
        DebugLog.debug("CreativeUtil", "mustBeRemoved#removed:" + remove + " id:" + (wp != null ? wp.magazine_id : ""));
        return remove;
    }

    private static boolean isSameLikeId(OnlineWp it, String like) {
        return TextUtils.equals(like, it.getId());
    }

    private static boolean isSameShowId(OnlineWp it, String show) {
        return TextUtils.equals(show, it.getId());
    }

    private static void applyState(HashMap<String, Set<String>> likeMap, HashMap<String, Set<String>> showMap, OnlineWp wp) {
        Set<String> likeSet = likeMap.get(wp.source);
        Set<String> showSet = showMap.get(wp.source);
        // likeState is true only when the wallpaper's source has a like set containing its id.
        // showState works the other way for the show set: a missing set or no matching id leaves
        // it shown. Example: showMap {src:["7"]} hides wallpaper 7 of src but shows 8.
        boolean likeState = likeSet != null && likeSet.stream().anyMatch(it -> isSameLikeId(wp, it));
        boolean showState = showSet == null || showSet.stream().noneMatch(it -> isSameShowId(wp, it));
        wp.tmpLikeState = likeState;
        wp.tmpShowState = showState;
    }

    public static void removeExpired(List<OnlineWp> list, List<String> deleteId) {
        //1. 过滤掉过期
        long now = System.currentTimeMillis();
        // now is taken once so every element is compared against the same instant.
        list.removeIf(e -> isExpired(now, deleteId, e));
    }

    /**
     * Checks run in order: moved, then id listed for its own source, then hidden. A source with no
     * entry skips the id check. getRemoveConfig never returns null, so its result can be passed
     * directly.
     */
    public static void filterRemovable(List<OnlineWp> list, Map<String, List<String>> removeId) {
        Iterator<OnlineWp> iterator = list.iterator();
        while (iterator.hasNext()) {
            OnlineWp wp = iterator.next();
            List<String> removeId2 = removeId.get(wp.source);
            if (wp.moveStatus) {
                iterator.remove();
            } else if (removeId2 != null && removeId2.contains(wp.getMagazine_id())) {
                iterator.remove();
            } else if (!wp.tmpShowState && wp.sourceType != 1) {
                iterator.remove();
            }
        }
    }

    public static void updateStates(List<OnlineWp> list, HashMap<String, Set<String>> likeMap, HashMap<String, Set<String>> showMap) {
        // Mutates each wallpaper in place; run before the removal checks that read tmpShowState.
        list.forEach(e -> applyState(likeMap, showMap, e));
    }
}
