/*
 * Loads the cached wallpaper list text saved by OnlineWpsPath, checks it and turns it into
 * OnlineWp objects. Each stored file holds a 32-character checksum followed by the JSON body. The
 * three loaders read the file, split off that prefix, recompute MgzFileUtil.md5 over the body, and
 * return the body only when the two match, else null. parseOnlineWps then converts the JSON, and
 * loadOnlineWps feeds the source-based loader into it.
 */
package com.transsion.lockscreen.wps.online.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import app.log.DebugLog;

import java.io.FileDescriptor;
import java.util.Collections;
import java.util.List;

import app.magazine.MgzFileUtil;

/**
 * 解析和加载OnlineWp
 */

public class OnlineWpsParser {

    private final static String TAG = "OnlineWpsParser";

    /**
     * 加载online 的json文件string
     */
    public static String loadOnlineWpsJson(String source){
        // The path is root + source + "/content/" + source + ".txt", the same file the
        // OnlineWpsPath save methods write.
        String contentPath = OnlineWpsPath.getOnlineContentFilePath(source);
        DebugLog.debug(TAG,"contentPath: " + contentPath);
        String json = MgzFileUtil.readFilePath(contentPath);
        if (TextUtils.isEmpty(json)) {
            DebugLog.error(TAG, "no source wps json.");
            return null;
        }
        String jsonResult = null;

        // 前32位为内容的md5
        if (json.length() <= 32) {
            // A file of 32 characters or fewer has no body after the checksum, so it is treated
            // like a missing file.
            return null;
        }
        String key = json.substring(0, 32);
        json = json.substring(32);
        String md5 = MgzFileUtil.md5(json.getBytes());
        DebugLog.debug(TAG,"loadOnlineWpsJson() md5: " + key + ":" + md5);
        // A mismatch, such as a truncated or edited body, leaves jsonResult null, so callers get
        // the same result as for a missing file.
        if (key.equals(md5))
            jsonResult = json;

        DebugLog.debug(TAG,"loadOnlineWpsJson() return: " + jsonResult);
        return jsonResult;
    }

    /**
     * Same checks as the source-based overload, but the text is read through an already-open
     * descriptor; contentPath only goes to readFileDescriptor and the log.
     */
    public static String loadOnlineWpsJson(String contentPath, FileDescriptor fileDescriptor){
        DebugLog.debug(TAG,"contentPath: " + contentPath);
        String json = MgzFileUtil.readFileDescriptor(contentPath, fileDescriptor);
        if (TextUtils.isEmpty(json)) {
            DebugLog.error(TAG, "no source wps json.");
            return null;
        }
        String jsonResult = null;

        if (json.length() <= 32) {
            return null;
        }
        String key = json.substring(0, 32);
        json = json.substring(32);
        String md5 = MgzFileUtil.md5(json.getBytes());
        DebugLog.debug(TAG,"loadOnlineWpsJson() md5: " + key + ":" + md5);
        if (key.equals(md5))
            jsonResult = json;

        DebugLog.debug(TAG,"loadOnlineWpsJson() return: " + jsonResult);
        return jsonResult;
    }

    public static String loadOnlinePaletteJson(){
        // The palette list has its own fixed source name and is written by
        // OnlineWpsPath.saveSharedPaletteOnlineContent.
        String contentPath = OnlineWpsPath.getOnlineContentFilePath(OnlineWpsPath.STORE_ONLINE_CONTENT_SHARE_TO_LOCKSCREEN_PALETTE);
        DebugLog.debug(TAG,"loadOnlinePaletteJson: " + contentPath);
        String json = MgzFileUtil.readFilePath(contentPath);
        if (TextUtils.isEmpty(json)) {
            DebugLog.error(TAG, "no source wps json.");
            return null;
        }
        String jsonResult = null;

        if (json.length() <= 32) {
            return null;
        }
        String key = json.substring(0, 32);
        json = json.substring(32);
        String md5 = MgzFileUtil.md5(json.getBytes());
        DebugLog.debug(TAG,"loadOnlinePaletteJson() md5: " + key + ":" + md5);
        if (key.equals(md5))
            jsonResult = json;

        DebugLog.debug(TAG,"loadOnlinePaletteJson() return: " + jsonResult);
        return jsonResult;
    }

    public static List<OnlineWp> loadOnlineWps(String source){
        List<OnlineWp> result = parseOnlineWps(loadOnlineWpsJson(source));
        DebugLog.debug(TAG,"loadOnlineWps() return: " + result);
        return result;
    }

    /**
     * Never returns null: null, empty or unparseable JSON gives Collections.emptyList(), which is
     * immutable, so callers cannot add to it.
     */
    public static List<OnlineWp> parseOnlineWps(String json){
        List<OnlineWp> result = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                result = JSON.parseArray(json, OnlineWp.class);
            } catch (Exception e){
                e.printStackTrace();
                DebugLog.error(TAG, "should not happen, parse json exception");
            }
        }
        DebugLog.debug(TAG,"parseOnlineWps() return: " + result);
        if (result == null){
            result = Collections.emptyList();
        }

        // Fills defaults on each item: a missing author takes the title, and any item whose
        // paletteVersion is not 1 has bgRgb overwritten. For example, paletteVersion 0 discards
        // whatever bgRgb the JSON held.
        for (OnlineWp item : result) {
            if (!TextUtils.isEmpty(item.getTitle()) && TextUtils.isEmpty(item.getAuthor())) {
                item.setAuthor(item.getTitle());
            }
            if (item.paletteVersion!=1){
                item.bgRgb = "#4C000000";
            }
        }

        return result;
    }

}
