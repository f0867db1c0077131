/*
 * Decodes wallpaper images on a background pool and keeps the results in memory for the
 * lockscreen. Previews that come from the app go into one previewCache slot; lockscreen loads can
 * be appended to a queue holding at most two entries. After decoding, the dispatch step runs on
 * the main-thread executor, where it updates the cache and calls the callback. loadFromCache
 * serves the preview slot first and then the head of the queue, removing whatever it returns.
 */
package lockscreen.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.transsion.lockscreen.common.bean.MgzWallpaper;

import app.log.DebugLog;
import app.magazine.BitmapUtil;
import app.util2.ThreadPoolUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Wallpaper Preloader
 */

public class WallpaperPreloader {

    private static final String TAG = "PreLoader";

    // 锁屏壁纸最多缓存2个
    private static final int MAX_PRELOAD_WALLPAPER = 2;

    /**
     * Pairs a decoded bitmap with its source wallpaper and a Bundle of that wallpaper's fields; a
     * type of 2 marks it as live.
     */
    public static class PreloadedWallpaper {
        public MgzWallpaper wallpaper;
        public String wallpaperPath;
        public final Bitmap bitmap;
        public final boolean fromApp;
        public final boolean isLive;
        public Bundle extras;

        public PreloadedWallpaper(MgzWallpaper w, Bitmap b, boolean fromApp) {
            bitmap = b;
            this.fromApp = fromApp;
            isLive = (w.type == 2);
            wallpaper = w;
            // The path comes from the bundle produced by toBundle, which bindExtras reads into
            // wallpaperPath.
            bindExtras(w.toBundle());
        }

        /**
         * Valid only while every part is set, the bitmap has not been recycled and the bundle gave
         * a non-empty wallpaperPath.
         */
        public boolean isValid() {
            return wallpaper != null && extras != null && bitmap != null && !bitmap.isRecycled() && !TextUtils.isEmpty(wallpaperPath);
        }

        /**
         * Writes into the given bundle itself, so the caller's bundle gains IS_FROM_APP; a null
         * bundle throws NullPointerException on putBoolean.
         */
        public void bindExtras(Bundle bundle) {
            extras = bundle;
            extras.putBoolean("IS_FROM_APP", fromApp);
            wallpaperPath = extras.getString("wallpaperPath");
        }

        @Override
        public String toString() {
            return "WallPaperInfo{info=" + extras + ", wpBitmap=" + bitmap + "}";
        }
    }

    /**
     * Called on the main-thread executor and only for a successful, non-null load; failures never
     * reach it.
     */
    public interface LoadCallback {
        void onResult(Object info);
    }

    private final Context context;
    /**
     * Single slot for the latest preview loaded from the app; a new one replaces it.
     */
    private PreloadedWallpaper previewCache;
    /**
     * FIFO of lockscreen wallpapers holding PreloadedWallpaper items, capped at
     * MAX_PRELOAD_WALLPAPER by addToCache.
     */
    private final LinkedList lockscreenQueue;

    public WallpaperPreloader(Context ctx) {
        context = ctx;
        lockscreenQueue = new LinkedList();
    }

    public boolean canCacheMore() {
        return lockscreenQueue.size() < MAX_PRELOAD_WALLPAPER;
    }

    /**
     * App entries overwrite the preview slot; others are appended only while there is room, so
     * with two queued the check 2 < 2 fails and the entry is dropped. The entry is returned in
     * either case.
     */
    private PreloadedWallpaper addToCache(PreloadedWallpaper info) {
        if (info.fromApp)
            previewCache = info;
        else if (canCacheMore())
            lockscreenQueue.addLast(info);
        return info;
    }

    public void clearCache() {
        DebugLog.debug(TAG, "clearCache");
        previewCache = null;
        lockscreenQueue.clear();
    }

    /**
     * Decodes at the given inSampleSize in ARGB_8888 and logs the elapsed time and thread; a null
     * result is treated as failure by callers.
     */
    private static Bitmap decodeBitmap(Context context, String uri, int sample) {
        long start = SystemClock.elapsedRealtime();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = sample;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap b = BitmapUtil.decodeBitmap(context, uri, opt);
        DebugLog.debug(
                TAG,
                "decode[" + (SystemClock.elapsedRealtime() - start) + "ms][tid:" +
                        Thread.currentThread().getId() + " " + Thread.currentThread().getName() +
                        " of " + Thread.activeCount() + "] uri:" + uri
        );
        return b;
    }

    private static PreloadedWallpaper loadInfo(MgzWallpaper w, Context context) {
        // Decodes at full size (sample 1) and always builds the entry with fromApp false, so
        // addToCache can only queue it.
        Bitmap b = decodeBitmap(context, w.wallpaperPath, Integer.parseInt("1"));
        if (b != null)
            return new PreloadedWallpaper(w, b,false);
        return null;
    }

    /**
     * Same decode as loadInfo, but the caller's fromApp flag decides whether the result can fill
     * the preview slot.
     */
    private static PreloadedWallpaper loadPreviewInfo(MgzWallpaper w, Context ctx, boolean fromApp) {
        Bitmap b = decodeBitmap(ctx, w.wallpaperPath, Integer.parseInt("1"));
        if (b != null)
            return new PreloadedWallpaper(w, b, fromApp);
        return null;
    }

    /**
     * Errors and null results are dropped silently; only app previews are stored, and others go
     * straight to the callback.
     */
    private void dispatchPreview(boolean fromApp, LoadCallback callback, PreloadedWallpaper p, Throwable e) {
        if (p != null && e == null) {
            if (fromApp)
                previewCache = p;
            callback.onResult(p);
        }
    }

    // 加载预览壁纸
    public boolean preloadPreview(Context context, MgzWallpaper info, boolean fromApp, LoadCallback callback) {
        // False means nothing was scheduled; true only means the load was queued, not that it
        // succeeded.
        if ((context == null) || info == null)
            return false;
        CompletableFuture.supplyAsync(
                () -> loadPreviewInfo(info, context, fromApp),
                ThreadPoolUtil.backgroundExecutor
        ).whenCompleteAsync(
                (p, e) -> dispatchPreview(fromApp, callback, p, e),
                ThreadPoolUtil.mainThreadExecutor
        );
        return true;
    }

    private void dispatchLoaded(boolean clearCache, boolean shouldCache, LoadCallback callback,
                                PreloadedWallpaper p, Throwable e) {
        // Clearing runs before adding: with both flags set, the queue is emptied and this entry
        // becomes its only item.
        if (p != null && e == null) {
            if (clearCache)
                clearCache();
            if (shouldCache)
                addToCache(p);
            callback.onResult(p);
        }
    }

    // 加载单个壁纸
    public boolean preloadLockscreen(Context context, MgzWallpaper wallpaper,
                                     boolean clearCache, boolean shouldCache, LoadCallback callback) {
        if ((context == null) || wallpaper == null)
            return false;
        CompletableFuture.supplyAsync(
                () -> loadInfo(wallpaper, context),
                ThreadPoolUtil.backgroundExecutor
        ).whenCompleteAsync(
                (p, e) -> dispatchLoaded(clearCache, shouldCache, callback, p, e),
                ThreadPoolUtil.mainThreadExecutor
        );
        return true;
    }

    public PreloadedWallpaper getPreviewCache() {
        return previewCache;
    }

    /**
     * Returns the live queue, not a copy, so changes made by the caller change the cache.
     */
    public List getLockscreenQueue() {
        return lockscreenQueue;
    }

    /**
     * The preview slot wins and is emptied when served; otherwise the queue head is removed, and
     * null comes back when both are empty.
     */
    public PreloadedWallpaper loadFromCache() {
        PreloadedWallpaper wp = previewCache;
        if (wp != null) {
            previewCache = null;
            DebugLog.debug(TAG, "loadFromMem preview cache:" + wp);
            return wp;
        } else {
            wp = (PreloadedWallpaper) lockscreenQueue.pollFirst();
            DebugLog.debug(TAG, "loadFromMem lockscreen cache size:" + lockscreenQueue.size() + " info:" + wp);
            return wp;
        }
    }

    /**
     * Drops only the preview slot; queued lockscreen wallpapers stay.
     */
    public void clearPreview() {
        previewCache = null;
    }
}
