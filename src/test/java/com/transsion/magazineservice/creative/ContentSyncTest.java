package com.transsion.magazineservice.creative;

import static com.transsion.magazineservice.service.ServiceTests.leftOpenBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.lockscreen.wps.online.bean.OnlineWpsParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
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
        // each image's colour is taken with RenderScript, which is released once it is taken
        assertEquals(List.of(), leftOpenBy(DominantColorExtractor.class.getName()));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.sha256Digest") // a sandbox of its own, so the app starts afresh
    public void wallpaperWithMatchingSha256DigestIsStored() throws Exception {
        // a source whose items name their image's digest and its algorithm
        byte[] image = Files.readAllBytes(data.resolve("images/city.png"));
        String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(image));
        addSource("vetted", 2, new JSONObject().put("imgMd5Complete", "image_obj->digest_string").put("algoType", "image_obj->algo_string"));
        writeFeed("vetted", new JSONObject().put("id", "v1").put("image", new JSONObject()
                .put("url", "https://cdn.example/images/city.png").put("digest", sha256).put("algo", "SHA-256")));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> storedIds().contains("v1"));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.emptyFeed") // a sandbox of its own, so the app starts afresh
    public void newSourceWithEmptyFeedSavesItsEmptyList() throws Exception {
        // a new source of type 1, whose list each answer replaces, that has no wallpapers yet
        addSource("archive", 1, new JSONObject());
        writeFeed("archive");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the empty list is saved where the store reads each source's list back from disk
        await(() -> "[]".equals(OnlineWpsParser.loadOnlineWpsJson("archive")));
    }

    private void addSource(String name, int sourceType, JSONObject responseStr) throws Exception {
        Path sources = data.resolve("config/sources.json");
        JSONArray configs = new JSONArray(Files.readString(sources));
        configs.put(new JSONObject().put("requestSource", name).put("enabled", 1).put("expireTime", 60).put("destroyTime", 1440)
                .put("requestType", "GET").put("requestUrl", "https://feeds.example/feed/" + name).put("requestStr", "?count=5")
                .put("responseStr", responseStr.put("data", "data_obj->items_array").put("magazineId", "id_string")
                        .put("imgUrl", "image_obj->url_string"))
                .put("mappingRules", new JSONObject().put("sourceType", sourceType)));
        Files.writeString(sources, configs.toString());
    }

    private void writeFeed(String name, JSONObject... items) throws Exception {
        Files.writeString(data.resolve("feeds/" + name + ".json"), new JSONObject().put("items", new JSONArray(List.of(items))).toString());
    }
}
