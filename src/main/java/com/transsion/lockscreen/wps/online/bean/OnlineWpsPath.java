/*
 * Builds the on-disk layout for cached wallpaper lists and images, writes list files and prunes
 * stale images. Every path starts at getSourceRootPath() followed by the source name: list text
 * goes to <root><source>/content/<source>.txt and images go to <root><source>/img/<name>.png. The
 * save methods write the MgzFileUtil.md5 checksum followed by the JSON, which is the format
 * OnlineWpsParser checks on load. They call the listener only after the write finishes.
 * rmOffLineWps deletes image files that no unexpired or whitelisted wallpaper still references.
 */
package com.transsion.lockscreen.wps.online.bean;

import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;

import app.log.DebugLog;
import app.utils2.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.magazine.MgzFileUtil;

/**
 * 在线缓存Wp的path
 */

public class OnlineWpsPath {
    private final static String TAG = "OnlineWpsPath";
    private static final boolean DEBUG = false;
    /**
     * Fixed source names for the shared list and the shared palette list; they go through the same
     * path builders as any other source.
     */
    public final static String STORE_ONLINE_CONTENT_SHARE_TO_LOCKSCREEN = "mgz_wps_list_to_lockscreen";
    public final static String STORE_ONLINE_CONTENT_SHARE_TO_LOCKSCREEN_PALETTE = "mgz_wps_list_to_lockscreen_palette";

    /**
     * Only reached when DEBUG is true; otherwise getSourceRootPath uses the app data directory.
     */
    private static final String STORE_DIR_PATH_SELF_PUT_BASE_TEST = Environment.getExternalStorageDirectory() +"/MagazineService";
    /** 代码配置（在线缓存）内容文件的根路径 */
    private static final String STORE_DIR_PATH_ONLINE_CONTENT_PREFIX = "/files/source/";
    /** 代码配置（在线缓存）内容文件夹的后缀 */
    private static final String STORE_DIR_PATH_ONLINE_CONTENT_POSTFIX = "/content";
    /** 代码配置（在线缓存）内容文件名 */
    private static final String STORE_FILE_NAME_ONLINE_CONTENT = ".txt";
    /** 代码配置（在线缓存）图片资源的根路径 */
    private static final String STORE_DIR_PATH_ONLINE_IMG = "/img";

    /**
     * The root already ends in "/files/source/", so source is appended without a separator; for
     * example, source "abc" gives <root>abc/content.
     */
    public static String getOnlineContentDirPath(String source){
        return getSourceRootPath()+ source
                + STORE_DIR_PATH_ONLINE_CONTENT_POSTFIX;
    }

    /**
     * The file name repeats the source: "abc" gives <root>abc/content/abc.txt.
     */
    public static String getOnlineContentFilePath(String source){
        return getOnlineContentDirPath(source)
                + File.separator + source
                + STORE_FILE_NAME_ONLINE_CONTENT;
    }

    public static String getOnlineImgDirPath(String source){
        return getSourceRootPath()
                + source
                + STORE_DIR_PATH_ONLINE_IMG;
    }

    /**
     * fileName is passed without an extension; for example, ("1", "abc") gives
     * <root>abc/img/1.png. rmOffLineWps compares stored wallpaper paths against this same form.
     */
    public static String getOnlineImgFilePath(String fileName, String source){
        return getOnlineImgDirPath(source)
                + File.separator + fileName + ".png";
    }

    /**
     * 代码配置（在线缓存）内容文件的根路径
     */
    public static String getSourceRootPath() {
        // DEBUG is a false constant, so this always returns the app's data directory (自己存文件的基路径,
        // /data/data/com.transsion.magazineservice on a device) plus "/files/source/".
        return DEBUG ? STORE_DIR_PATH_SELF_PUT_BASE_TEST : AppUtils.getAppContext().getDataDir().getPath() + STORE_DIR_PATH_ONLINE_CONTENT_PREFIX;
    }



    /**
     * The list is serialized with fastjson, so the stored body is what JSON.parseArray in
     * OnlineWpsParser reads back.
     */
    public static void saveOnlineContent(@NonNull List<OnlineWp> list, String source, OnSaveContentListener l){
        DebugLog.info(TAG, "saveOnlineContent source:" + source + " size:" + list.size());
        String json = JSON.toJSONString(list);
        String md5 = MgzFileUtil.md5(json.getBytes());

        String fileContent = md5 + json;

        DebugLog.info(TAG, "---> saveOnlineContent() json:" + fileContent);

        // The directory is made first because createNewFile throws IOException when the parent
        // directory is absent.
        MgzFileUtil.checkBuildDirPath(getOnlineContentDirPath(source));
        try {
            //创建文件存储内容
            File store = new File(getOnlineContentFilePath(source));
            if (!store.exists()) {
                boolean result = store.createNewFile();
                DebugLog.debug(TAG, "create file[" + store.getAbsolutePath() + "]:" + result);
            }

            // FileWriter without append truncates, so each save replaces the whole file rather
            // than adding to it.
            try (FileWriter fileWriter = new FileWriter(store);
                 BufferedWriter bw = new BufferedWriter(fileWriter)) {
                bw.write(fileContent);
                bw.flush();
                bw.close();
            }
            // Reached only when no IOException was thrown; on failure the listener is never told
            // and only the log records it.
            l.saveContentSuccess();
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.debug(TAG, "saveOnlineContent Error.");
        }
    }



    /**
     * Stores originContent as given, without re-serializing, under any source name; it is read
     * back through the same checksum check. A null originContent throws NullPointerException from
     * getBytes, which the IOException handler does not catch.
     */
    public static void saveSharedContent(String source, String originContent, OnSaveContentListener l){
        DebugLog.info(TAG, "saveSharedContent name:" + source);
        String fileContent = MgzFileUtil.md5(originContent.getBytes()) + originContent;
        String filePath = OnlineWpsPath.getOnlineContentFilePath(source);

        MgzFileUtil.checkBuildDirPath(OnlineWpsPath.getOnlineContentDirPath(source));
        try {
            //创建文件存储内容
            File fileStorage = new File(filePath);
            if (!fileStorage.exists()) {
                boolean result = fileStorage.createNewFile();
                DebugLog.debug(TAG, "saveSharedContent create file[" + fileStorage.getAbsolutePath() + "]:" + result);
            }

            try (FileWriter fileWriter = new FileWriter(fileStorage);
                 BufferedWriter bw = new BufferedWriter(fileWriter)) {
                bw.write(fileContent);
                bw.flush();
                bw.close();
            }
            l.saveContentSuccess();
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.debug(TAG, "saveSharedContent Error.");
        }
    }

    /**
     * Same write as saveSharedContent, with the source fixed to
     * STORE_ONLINE_CONTENT_SHARE_TO_LOCKSCREEN.
     */
    public static void saveSharedOnlineContent(String originContent,OnSaveContentListener l){
        DebugLog.info(TAG, "saveOnlineContent:" + originContent);
        String md5 = MgzFileUtil.md5(originContent.getBytes());

        String fileContent = md5 + originContent;

        String filePath = OnlineWpsPath.getOnlineContentFilePath(OnlineWpsPath.STORE_ONLINE_CONTENT_SHARE_TO_LOCKSCREEN);
        DebugLog.info(TAG, "---> saveOnlineContent() path:" + filePath);

        MgzFileUtil.checkBuildDirPath(OnlineWpsPath.getOnlineContentDirPath(OnlineWpsPath.STORE_ONLINE_CONTENT_SHARE_TO_LOCKSCREEN));

        try {
            //创建文件存储内容
            File fileStorage = new File(filePath);
            if (!fileStorage.exists()) {
                boolean result = fileStorage.createNewFile();
                DebugLog.debug(TAG, "create file[" + fileStorage.getAbsolutePath() + "]:" + result);
            }

            try (FileWriter fileWriter = new FileWriter(fileStorage);
                 BufferedWriter bw = new BufferedWriter(fileWriter)) {
                bw.write(fileContent);
                bw.flush();
                bw.close();
            }
            l.saveContentSuccess();
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.debug(TAG, "saveOnlineContent Error.");
        }
    }

    /**
     * Same write again for the palette source, whose file loadOnlinePaletteJson reads.
     */
    public static void saveSharedPaletteOnlineContent(String originContent,OnSaveContentListener l){
        DebugLog.info(TAG, "saveOnlineContent:" + originContent);
        String md5 = MgzFileUtil.md5(originContent.getBytes());

        String fileContent = md5 + originContent;

        String filePath = OnlineWpsPath.getOnlineContentFilePath(OnlineWpsPath.STORE_ONLINE_CONTENT_SHARE_TO_LOCKSCREEN_PALETTE);
        DebugLog.info(TAG, "---> saveOnlineContent() path:" + filePath);

        MgzFileUtil.checkBuildDirPath(OnlineWpsPath.getOnlineContentDirPath(OnlineWpsPath.STORE_ONLINE_CONTENT_SHARE_TO_LOCKSCREEN_PALETTE));

        try {
            //创建文件存储内容
            File fileStorage = new File(filePath);
            if (!fileStorage.exists()) {
                boolean result = fileStorage.createNewFile();
                DebugLog.debug(TAG, "create file[" + fileStorage.getAbsolutePath() + "]:" + result);
            }

            try (FileWriter fileWriter = new FileWriter(fileStorage);
                 BufferedWriter bw = new BufferedWriter(fileWriter)) {
                bw.write(fileContent);
                bw.flush();
                bw.close();
            }
            l.saveContentSuccess();
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.debug(TAG, "saveOnlineContent Error.");
        }
    }

    /**
     * Deletes only the list text file; the content directory and the images stay.
     */
    public static void rmOnlineContent(String source){
        MgzFileUtil.removeFile(getOnlineContentFilePath(source));
    }

    /**
     * Invoked on the caller's thread after the file is fully written; there is no failure
     * callback.
     */
    public interface OnSaveContentListener { void saveContentSuccess(); }

    /**
     * 通过wp的自动销毁时间和白名单去除图片，整理本地的wp内容
     */
    public static boolean rmOffLineWps(List<OnlineWp> wps, String source, Map<String, List<String>> whiteListMap){
        // Becomes true once any image file has been passed to removeFile, regardless of what
        // removeFile reports.
        boolean result = false;
        DebugLog.debug(TAG, "rmOffLineWps#source:" + source +" wps:" + wps.size());
        long timeNow = System.currentTimeMillis();
        // An empty list skips pruning entirely, so it never empties the image directory.
        if (wps.size() > 0) {
            List<String> paths = new ArrayList<>(wps.size());
            // The whitelist is keyed by source; a source with no entry keeps nothing beyond
            // unexpired wallpapers.
            List<String> whiteList = whiteListMap.get(source);
            for (OnlineWp wp : wps) {
                String path = wp.wallpaperPath;
                // Keeps a wallpaper whose path is set and whose destroyTime is still after now.
                // For example, a destroyTime one hour ahead keeps the wallpaper, while one already
                // past drops it unless the whitelist check below keeps it.
                if (!TextUtils.isEmpty(path) && wp.destroyTime > timeNow) {
                    paths.add(path);
                    DebugLog.debug(TAG, "rmOffLineWps#kep source:" + source + " path:" + path);
                    continue;
                }
                // Whitelisted magazine_id values keep their image even after destroyTime has
                // passed.
                if (null != whiteList && whiteList.contains(wp.magazine_id)) {
                    paths.add(path);
                    DebugLog.debug(TAG, "rmOffLineWps#kep source:" + source + " path:" + path);
                }
            }

            // File.list returns null when the directory is missing or unreadable, and in that case
            // nothing is deleted.
            String[] list = new File(OnlineWpsPath.getOnlineImgDirPath(source)).list();
            if (null != list) {
                for (String s : list) {
                    String path = OnlineWpsPath.getOnlineImgDirPath(source) + File.separator + s;
                    // This is an exact string match: a file survives only if some kept
                    // wallpaperPath equals <imgDir>/<name> character for character, so an image
                    // whose path was stored in any other form gets deleted.
                    if (!paths.contains(path)) {
                        DebugLog.debug(TAG, "rmOffLineWps#del source:" + source + " path:" + path);
                        MgzFileUtil.removeFile(path);
                        result = true;
                    }
                }
            }
        }

        return result;
    }

}
