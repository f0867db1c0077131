/*
 * Receives task requests as a Bundle holding a task id and a meta Bundle, checks that both are
 * present and runs the task on WallpaperExecutors.SingleIO. The worker switches on the id. One id
 * removes a wallpaper from CreativeStore by source and wallpaper id, and another preloads a web
 * page when OnlineSyncUtil allows it for the page's source; other ids are ignored.
 */
package app.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.aod.WebViewUtil;
import com.transsion.webviewlibrary.cache.PreloadData;
import app.log.DebugLog;
import app.webview.PreloadManager;

import com.transsion.magazineservice.creative.CreativeStore;
import com.transsion.magazineservice.creative.OnlineSyncUtil;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

public abstract class TaskAcceptor {
    private static final String TAG = "LsTaskAcceptor";

    public static void acceptTask(Bundle info) {
        String id = info.getString("id_key", "");
        Bundle meta = info.getBundle("meta_key");
        // An empty or absent id, or a missing meta bundle, is logged and dropped before any work
        // is queued.
        if (TextUtils.isEmpty(id) || meta == null) {
            Log.e(TAG, "#mgz# acceptTask error. id:" + id + " meta:" + meta);
            return;
        }
        // acceptTask returns at once, and the task runs later on the executor.
        WallpaperExecutors.SingleIO.execute(() -> runTask(id, meta));
    }

    private static void runTask(String id, Bundle meta) {
        dispatchTask(id, meta);
    }

    private static void dispatchTask(String id, Bundle meta) {
        DebugLog.debug(TAG, "dispatchTask id:" + id + " meta:" + meta);
        switch (id) {
            case "id_wp_pv": {
                String coverSource = meta.getString("meta_key_wp_source");
                String wallpaperId = meta.getString("meta_key_wp_id");
                DebugLog.debug(TAG, "dispatchTask source:" + coverSource + " wpId:" + wallpaperId);
                CreativeStore.getInstance().removeWallpaper(coverSource, wallpaperId);
                break;
            }
            case "id_preload_html": {
                String url = meta.getString("meta_key_html_link");
                String wpSource = meta.getString("meta_key_html_source");
                boolean isAllow = OnlineSyncUtil.isNeedPreCacheWeb(wpSource);
                DebugLog.debug(TAG, "dispatchTask id:" + id + " meta:" + url + " isOpenPreCacheWeb:" + isAllow);
                if (isAllow) {
                    String targetUrl = meta.getString("meta_key_html_original_url");
                    // The preload entry is keyed by the original URL; the URL to load is that URL
                    // with the source's pre-cache parameters and then a version parameter
                    // appended.
                    PreloadData data = PreloadManager.createPreloadData(targetUrl, WebViewUtil.appendVersionParam(OnlineSyncUtil.appendPreCacheUrl(targetUrl, wpSource)));
                    PreloadManager.preload(data);
                }
                break;
            }
            default:
                break;
        }
    }

}
