package com.transsion.magazineservice.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import backend.BackendServer;

/**
 * The app's core job: from its start, the scheduler fetches the source config, requests each
 * source's feed, maps it to wallpapers, downloads their images, stores them and tells the lock
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest extends SyncJobBase {

    @Test
    public void startFetchesFeedsAndStoresTheirWallpapers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the scheduler's first tick comes 2 s after start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        await(() -> storedIds().containsAll(Set.of("g1", "g2", "d1", "d2")));
        for (OnlineWp wp : storedWallpapers()) {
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
}
