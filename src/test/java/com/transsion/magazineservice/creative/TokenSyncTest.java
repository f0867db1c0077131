package com.transsion.magazineservice.creative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import app.utils.LockScreenSettings;
import backend.BackendServer;

/**
 * A source whose feed wants a token: its mappingRules' pre_request fetches one before the first
 * feed request (isInitRequest), and fetches a new one when the feed answers the configured code to
 * a stale token (isRefreshRequest, code 401), then asks the feed again.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenSyncTest extends SyncJobBase {

    private static final String TOKEN = "{\"requestType\":\"GET\",\"requestUrl\":\"https://feeds.example/token\","
            + "\"requestStr\":\"?client=parameter_model_end\",\"responseStr\":{\"out_token\":\"data_obj->token_string\"}";

    @Test
    public void tokenIsFetchedFirstAndRefreshedOnTheConfiguredCode() throws Exception {
        // a third source; expireTime 0, so each scheduled request asks its feed
        Path sources = data.resolve("config/sources.json");
        JSONArray configs = new JSONArray(Files.readString(sources));
        configs.put(tokenSource("secure"));
        Files.writeString(sources, configs.toString());
        writeFeed("secure", "s1", "city.png");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> storedIds().contains("s1"));
        String first = LockScreenSettings.getDataBox().getString("key_init_request_tokensecure");
        assertEquals(List.of("/token", "/feed/secure"), securePaths());
        assertEquals("token=" + first, requests("/feed/secure").get(0).get("query"));

        // the backend restarts: the token it gave out is stale, and the feed has a new wallpaper
        BackendServer.stop();
        System.setProperty("mgz.backend", BackendServer.start(data.toString(), 0));
        writeFeed("secure", "s2", "nature.png");
        TaskScheduler.getInstance().requestTask(TaskScheduler.RequestTag.TAG_REQUEST_BEAN);

        await(() -> storedIds().contains("s2"));
        String second = LockScreenSettings.getDataBox().getString("key_init_request_tokensecure");
        assertNotEquals(first, second);
        assertEquals(List.of("/feed/secure", "/token", "/feed/secure"), securePaths());
        List<Map<String, Object>> feeds = requests("/feed/secure");
        assertEquals("token=" + first, feeds.get(0).get("query"));
        assertEquals("token=" + second, feeds.get(1).get("query"));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.twoTokenSources") // a sandbox of its own, so the app starts afresh
    public void eachTokenSourceFetchesItsOwnTokenAndIsStored() throws Exception {
        // two such sources: each fetches a token of its own before its feed answers
        Path sources = data.resolve("config/sources.json");
        JSONArray configs = new JSONArray(Files.readString(sources));
        configs.put(tokenSource("secure")).put(tokenSource("vault"));
        Files.writeString(sources, configs.toString());
        writeFeed("secure", "s1", "city.png");
        writeFeed("vault", "v1", "nature.png");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> storedIds().containsAll(Set.of("s1", "v1")));
        String secure = LockScreenSettings.getDataBox().getString("key_init_request_tokensecure");
        String vault = LockScreenSettings.getDataBox().getString("key_init_request_tokenvault");
        assertFalse(TextUtils.isEmpty(secure));
        assertFalse(TextUtils.isEmpty(vault));
        assertNotEquals(secure, vault);
    }

    /** A source whose feed wants a token, fetched and refreshed by its pre_request. */
    private static JSONObject tokenSource(String name) throws Exception {
        return new JSONObject("{\"requestSource\":\"" + name + "\",\"enabled\":1,\"expireTime\":0,\"destroyTime\":1440,"
                + "\"requestType\":\"GET\",\"requestUrl\":\"https://feeds.example/feed/" + name + "\",\"requestStr\":\"?token=parameter_token_end\","
                + "\"responseStr\":{\"data\":\"data_obj->items_array\",\"magazineId\":\"id_string\",\"imgUrl\":\"image_obj->url_string\","
                + "\"out_code\":\"code_int\"},"
                + "\"mappingRules\":{\"sourceType\":2,\"pre_request\":[" + TOKEN + ",\"isInitRequest\":true},"
                + TOKEN + ",\"isRefreshRequest\":true,\"code\":\"401\"}]}}");
    }

    private void writeFeed(String feed, String id, String image) throws Exception {
        JSONObject item = new JSONObject().put("id", id).put("image", new JSONObject().put("url", "https://cdn.example/images/" + image));
        Files.writeString(data.resolve("feeds/" + feed + ".json"),
                new JSONObject().put("tokenInvalidCode", 401).put("items", new JSONArray().put(item)).toString());
    }

    /** The secure source's requests, in order. */
    private static List<String> securePaths() {
        return BackendServer.recorded().stream().map(r -> (String) r.get("path"))
                .filter(p -> p.equals("/token") || p.equals("/feed/secure")).collect(Collectors.toList());
    }
}
