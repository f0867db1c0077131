package com.transsion.magazineservice.creative;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import analytics.util.AppRun;
import backend.BackendServer;

/**
 * What the content sync jobs share: each runs from the app's start (Robolectric creates MsApp from
 * the manifest, one JVM a test class) against the backend stand-in, started on a copy of its sample
 * data with the app pointed at it through the mgz.backend setting.
 */
public abstract class SyncJobBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The stand-in's data folder; it reads its files on every request. */
    protected Path data;

    @Before
    public void startBackend() throws Exception {
        data = AppRun.startBackend(folder.getRoot().toPath());
    }

    @After
    public void stopBackend() {
        AppRun.stopBackend();
    }

    /**
     * The wallpapers the store hands to the lock screen. It hands them over on its own thread, as
     * a pair: the wallpapers, and the direct ones shown among them.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static List<OnlineWp> storedWallpapers() {
        CompletableFuture<Object> shown = new CompletableFuture<>();
        CreativeStore.getInstance().forEachWallpaper((Consumer) shown::complete);
        while (!shown.isDone()) {
            // the store works on the main thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        android.util.Pair<List<?>, List<?>> pair = (android.util.Pair<List<?>, List<?>>) shown.join();
        List<OnlineWp> stored = new ArrayList<>();
        for (List<?> list : List.of(pair.first, pair.second)) {
            for (Object wp : list) {
                if (wp instanceof OnlineWp) {
                    stored.add((OnlineWp) wp);
                }
            }
        }
        return stored;
    }

    public static Set<String> storedIds() {
        return storedWallpapers().stream().map(wp -> wp.magazine_id).collect(Collectors.toSet());
    }

    /** The requests the stand-in got for a path, in order. */
    protected static List<Map<String, Object>> requests(String path) {
        return BackendServer.recorded().stream().filter(r -> path.equals(r.get("path"))).collect(Collectors.toList());
    }

    /**
     * Answers come on the main looper, which runs here until the condition holds (30 s at most);
     * the looper clock keeps pace with the time waited, for the app's delayed tasks.
     */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // the main looper keeps turning, as a device's does
            for (int j = 0; j < 20; j++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }
}
