/*
 * Requests a full garbage collection with finalization on a shared wallpaper executor. One
 * Runnable is created on the first request and reused after that. Later requests pass it to the
 * executor's remove before submitting it again, so an earlier copy that is still queued is dropped
 * rather than run twice.
 */
package app.activity;

import app.log.DebugLog;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

public abstract class ActivityKiller {

    private static Runnable gcRunnable;

    private static void prepareGcRunnable() {
        if (gcRunnable == null) {
            gcRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        System.gc();
                        // Runs pending finalizers between the two collections, so objects they
                        // release can be reclaimed by the second gc.
                        System.runFinalization();
                        System.gc();
                    } catch (Exception e) {
                        DebugLog.debugJoined("ActivityKiller GC error : " + e);
                    }
                }
            };
        } else {
            WallpaperExecutors.executor.remove(gcRunnable);
        }
    }

    public static void freeMemory() {
        scheduleGc();
    }

    private static void scheduleGc() {
        DebugLog.debugJoined("ActivityKiller  start GC to free memory");
        prepareGcRunnable();
        WallpaperExecutors.executor.execute(gcRunnable);
    }
}
