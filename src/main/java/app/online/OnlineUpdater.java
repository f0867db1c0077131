/*
 * Downloads a magazine's online wallpaper images in parallel, waits until every download has
 * reported, then keeps only the images that are on disk and pass their digest check, giving each
 * kept image a background color from its dominant color. downloadWallpapers hands off to
 * downloadNeedUpdateWallpaper. That method builds one WallpaperDownloadTask for each entry that
 * needs a download, runs the tasks on a five-thread pool and blocks on a CountDownLatch sized to
 * the task count. A task counts down at once when its file already exists; otherwise its
 * WallpaperDownloadCallback counts down on success or failure, and successes increment a shared
 * AtomicInteger.
 */
package app.online;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.lockscreen.wps.online.bean.OnlineWpsPath;
import com.transsion.magazineservice.creative.DominantColorExtractor;
import com.transsion.magazineservice.creative.PaletteBitmapUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import analytics.util.FirebaseUtil;
import app.download.AbstractDownloadListener;
import app.download.DownloadCallback;
import app.download.RequestTag;
import app.download.HttpClientManager;
import app.log.DebugLog;
import app.magazine.ConvertColorUtil;
import app.magazine.MgzFileUtil;
import app.util.FileDigest;
import app.utils2.AppUtils;

public class OnlineUpdater {

    /**
     * volatile makes double-checked locking in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile OnlineUpdater instance = null;

    private OnlineUpdater() {
    }

    /**
     * Creates the shared instance lazily; the lock is taken only while the field is still null.
     */
    public static OnlineUpdater getInstance() {
        if (instance == null) {
            synchronized (OnlineUpdater.class) {
                if (instance == null) {
                    instance = new OnlineUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks the calling thread until the latch reaches zero, and changes the caller's wpList in
     * place: it sets wallpaperPath, bgRgb and paletteVersion, and removes entries whose image is
     * missing or fails the digest check.
     */
    private void downloadNeedUpdateWallpaper(RequestTag tag, String mgzId, List<OnlineWp> wpList, final DownloadCallback callback) {
        final AtomicInteger successCount = new AtomicInteger(0);
        DebugLog.debug("OnlineUpdaterImpl", "---> downloadNeedUpdateWallpaper()" + wpList);
        // Both directories are created before any task writes into the image directory.
        MgzFileUtil.checkBuildDirPath(OnlineWpsPath.getOnlineImgDirPath(mgzId));
        MgzFileUtil.checkBuildDirPath(OnlineWpsPath.getOnlineContentDirPath(mgzId));

        List<OnlineWp> needDownloadWp = new ArrayList<>();
        long wsize = 0;
        // Every entry gets a wallpaperPath named after its img_md5, even if it is not downloaded.
        // Only entries with needDownload set and a URL starting with "http" are queued. wsize is
        // used only for the log line.
        for (OnlineWp wp : wpList) {
            if (wp.needDownload) {
                if (wp.getImg_url().startsWith("http")) {
                    needDownloadWp.add(wp);
                    wsize += wp.img_size;
                }
            }
            String imgFileName = wp.img_md5;
            wp.wallpaperPath = OnlineWpsPath.getOnlineImgFilePath(imgFileName, mgzId);
        }
        // Example: three entries, two with needDownload and http URLs, gives total 2, so the latch
        // starts at 2.
        final int total = needDownloadWp.size();

        DebugLog.debug("OnlineUpdaterImpl", "---> downloadNeedUpdateWallpaper() - need download - wps amount: " + total + " total size: " + wsize);

        // shutdown() below stops new submissions but lets the queued tasks finish; it does not
        // wait for them.
        ExecutorService executorService = Executors.newFixedThreadPool(5);
        // If total is 0, await returns at once and successCount stays 0, so the callback receives
        // onFailure.
        final CountDownLatch startSignal = new CountDownLatch(total);
        final Queue<Runnable> queue = new ArrayDeque<>();
        for (int i = 0; i < total; i++) {
            // Tasks share needDownloadWp and read their entry by index, so that list must stay
            // unchanged while they run.
            final WallpaperDownloadTask task = new WallpaperDownloadTask(this, needDownloadWp, i, mgzId, successCount, startSignal, tag, queue);
            // The queue is locked because callbacks remove tasks from it on other threads through
            // removeTask.
            synchronized (queue) {
                queue.add(task);
            }
            executorService.execute(task);
        }
        executorService.shutdown();

        try {
            DebugLog.debug("OnlineUpdaterImpl", "await to downloading.");
            startSignal.await();
            DebugLog.debug("OnlineUpdaterImpl", "await to go.");
        } catch (InterruptedException e) {
            DebugLog.debug("OnlineUpdaterImpl", "await happen exception." + e.getMessage());
            // Restores the interrupt flag that await cleared before reporting failure.
            Thread.currentThread().interrupt();
            callback.onFailure("msg_download_failed");
            return;
        }

        // The count includes images that were already on disk, not just fresh downloads.
        if (successCount.get() == 0) {
            callback.onFailure("msg_download_failed");
            return;
        } else {
            DebugLog.debug("OnlineUpdaterImpl", "download Wallpaper Success.");
            // index only advances on kept entries; a removed entry shifts the next one into place
            for (int i = 0; i < wpList.size(); ) {
                OnlineWp wp = wpList.get(i);
                String imgFileName = wp.img_md5;
                String picPath = OnlineWpsPath.getOnlineImgFilePath(imgFileName, mgzId);
                wp.wallpaperPath = picPath;
                File picPathFile = new File(picPath);

                boolean imgIsComplete = true;
                String imgMd5 = null;

                // The digest is checked only when a complete checksum is supplied, using the
                // entry's algorithm type, and the comparison ignores case.
                if (wp.getImg_md5_complete() != null) {
                    imgMd5 = FileDigest.digestFile(wp.getAlgoType(), picPath);
                    if (!wp.getImg_md5_complete().equalsIgnoreCase(imgMd5)) {
                        imgIsComplete = false;
                    }
                }

                DebugLog.debug("OnlineUpdaterImpl", "!imgIsComplete: " + (!imgIsComplete) + "---------!picPathFile.exists():" + (!picPathFile.exists()));

                try {
                    if (picPathFile.exists() && imgIsComplete) {
                        // A dominant color of -1 counts as no color. That case, or a null
                        // extractor, gives the fixed fallback color and paletteVersion 0; a real
                        // color gives paletteVersion 1.
                        DominantColorExtractor extractor = PaletteBitmapUtils.generatePaletteFromPath(AppUtils.getAppContext(), picPath);
                        if (extractor != null && extractor.getDominantColor() != -1) {
                            wp.bgRgb = ConvertColorUtil.toHexWithAlpha(extractor.getDominantColor());
                        } else {
                            wp.bgRgb = "#4C000000";
                        }
                        wp.paletteVersion = (extractor != null && extractor.getDominantColor() != -1) ? 1 : 0;
                        i++;
                    } else {
                        // The entry is removed from the caller's list.
                        wpList.remove(wp);
                    }
                } catch (Exception e) {
                    DebugLog.debug("OnlineUpdaterImpl", e.getMessage());
                    e.printStackTrace();
                    i++;
                }
            }

            try {
                // Reports the number queued and the number that succeeded. If onSuccess throws,
                // onFailure is also called, so a callback can see both.
                callback.onSuccess(total, successCount.get());
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.debug("OnlineUpdaterImpl", "DownloadWallpaper Error." + e.getMessage());
                callback.onFailure("msg_download_failed");
            }
        }
    }

    /**
     * Takes the same queue lock as the submit loop.
     */
    final void removeTask(Queue<Runnable> queue, Runnable r) {
        synchronized (queue) {
            queue.remove(r);
        }
    }

    class WallpaperDownloadTask implements Runnable {
        final OnlineUpdater updater;
        final List<OnlineWp> wps;
        final int index;
        final String category;
        final AtomicInteger successCount;
        final CountDownLatch latch;
        final RequestTag tag;
        final Queue<Runnable> queue;

        WallpaperDownloadTask(OnlineUpdater updater, List<OnlineWp> wps,
                              int index, String category, AtomicInteger successCount,
                              CountDownLatch latch, RequestTag tag, Queue<Runnable> queue) {
            this.updater = updater;
            this.wps = wps;
            this.index = index;
            this.category = category;
            this.successCount = successCount;
            this.latch = latch;
            this.tag = tag;
            this.queue = queue;
        }

        @Override
        public void run() {
            OnlineWp wp = wps.get(index);
            DebugLog.info("OnlineUpdaterImpl", "---> downloadNeedUpdateWallpaper() - thread:"
                    + Thread.currentThread().getId() + " - download index:" + index + "- download size:" + wp.img_size);
            String imgFileName = wp.img_md5;
            // Uses the same file naming as the outer method, so the later digest check reads the
            // file written here.
            String picPath = OnlineWpsPath.getOnlineImgFilePath(imgFileName, category);
            File picPathFile = new File(picPath);

            // An existing file counts as a success without being verified here; its digest is
            // checked after the latch opens.
            if (picPathFile.exists()) {
                successCount.incrementAndGet();
                latch.countDown();
                DebugLog.info("OnlineUpdaterImpl", "---> downloadNeedUpdateWallpaper() - wallpaper already exist,countDown");
            } else {
                // The download runs asynchronously; the latch is counted down later by the
                // callback, not by this method.
                HttpClientManager.download(tag, HttpClientManager.getClient(), wp.getImg_url(), OnlineWpsPath.getOnlineImgDirPath(category), picPath, new WallpaperDownloadCallback(wp, this));
            }
        }

        class WallpaperDownloadCallback extends AbstractDownloadListener {
            final WallpaperDownloadTask task;
            final OnlineWp wp;
            final Runnable runnable;

            WallpaperDownloadCallback(OnlineWp wp, Runnable runnable) {
                // The runnable passed in is this same task, so removeTask takes this task out of
                // the shared queue.
                this.task = WallpaperDownloadTask.this;
                this.wp = wp;
                this.runnable = runnable;
            }

            @Override
            public void onProgressUpdated(long finished) {
                // do nothing
            }

            @Override
            public void onFailed(int code) {
                DebugLog.debug("OnlineUpdaterImpl", "download failure: " + task.index);
                // A failure counts down without touching successCount, so await still returns even
                // when every download fails.
                task.latch.countDown();
                updater.removeTask(task.queue, runnable);
            }

            @Override
            public void onSucceeded() {
                DebugLog.debug("OnlineUpdaterImpl", "download success: " + task.index);
                // firebase
                String firebaseId = wp.getFirebaseId();
                // The reporting source is getSourceReport, with getSource as fallback; the event
                // is logged only when both the source and the id are non-empty.
                String source = wp.getSourceReport();
                if (TextUtils.isEmpty(source)) {
                    source = wp.getSource();
                }
                if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(firebaseId)) {
                    FirebaseUtil.logEvent("download_per_pic_suc_" + source + "_" + firebaseId, null);
                }
                // The success count is increased before the countdown, so the waiting thread reads
                // it after the increment.
                task.successCount.incrementAndGet();
                task.latch.countDown();
                // After a success, only entries of type 1 are removed from the queue.
                if (wp.type == 1) {
                    updater.removeTask(task.queue, runnable);
                }
            }
        }
    }

    /**
     * Runs the whole download and check on the caller's thread and returns only after the callback
     * has been invoked.
     */
    public void downloadWallpapers(Context context, String mgzId,
                                   RequestTag tag, List<OnlineWp> wpList,
                                   final DownloadCallback callback) {
        DebugLog.debug("OnlineUpdaterImpl", "downloadWps() ");
        this.downloadNeedUpdateWallpaper(tag, mgzId, wpList, callback);
    }
}
