package com.transsion.magazineservice.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import backend.BackendServer;

/**
 * The app's core job: from its start, the scheduler fetches the source config, requests each
 * source's feed, maps it to wallpapers, downloads their images, stores them and tells the lock
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startBackend() throws Exception {
        Path data = folder.getRoot().toPath();
        Path sample = Paths.get("stubs/backend/data");
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path copy = data.resolve(sample.relativize(file).toString());
                Files.createDirectories(copy.getParent());
                Files.copy(file, copy);
            }
        }
        Files.deleteIfExists(data.resolve("recorded.jsonl"));
        System.setProperty("mgz.backend", BackendServer.start(data.toString(), 0));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_000_000, 1_000_000);
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
        System.clearProperty("mgz.backend");
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void startFetchesFeedsAndStoresTheirWallpapers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the scheduler's first tick comes 2 s after start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        List<OnlineWp> stored = new CopyOnWriteArrayList<>();
        await(() -> {
            // the store hands its wallpapers over on its own thread
            CompletableFuture<Object> shown = new CompletableFuture<>();
            CreativeStore.getInstance().forEachWallpaper((Consumer) shown::complete);
            stored.clear();
            addAll(stored, shown.join());
            return stored.stream().map(wp -> wp.magazine_id).collect(Collectors.toSet())
                    .containsAll(Set.of("g1", "g2", "d1", "d2"));
        });
        for (OnlineWp wp : stored) {
            assertTrue(wp.wallpaperPath, new File(wp.wallpaperPath).length() > 0);
            assertEquals(wp.magazine_id.startsWith("g") ? "gallery" : "daily", wp.source);
        }
        List<String> paths = BackendServer.recorded().stream().map(r -> (String) r.get("path")).collect(Collectors.toList());
        assertTrue(paths.toString(), paths.contains("/adAggreg/lockscreen/api/source/v3"));
        assertTrue(paths.toString(), paths.contains("/feed/daily"));
        assertTrue(paths.toString(), paths.contains("/images/d1.png"));
        await(() -> shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction)
                .anyMatch("com.transsion.magazineservice.online.lockscreen.wps.changed"::equals));
    }

    @SuppressWarnings("unchecked")
    private static void addAll(List<OnlineWp> stored, Object result) {
        // forEachWallpaper hands a pair: the wallpapers, and the direct ones shown among them
        android.util.Pair<List<?>, List<?>> pair = (android.util.Pair<List<?>, List<?>>) result;
        for (List<?> list : List.of(pair.first, pair.second)) {
            for (Object wp : list) {
                if (wp instanceof OnlineWp) {
                    stored.add((OnlineWp) wp);
                }
            }
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
