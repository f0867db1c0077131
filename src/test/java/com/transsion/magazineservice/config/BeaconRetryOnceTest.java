/*
 * Gives the daily source an event POST whose token header is filled from a placeholder and whose
 * HTTP 401 counts as token-invalid. It also adds a refresh pre-request, a GET of the daily feed
 * that yields the new token. The backend answers both POSTs with 401. The test waits for two POSTs
 * and lets the app settle, so any third attempt would be recorded. It then compares the recorded
 * statuses and Token headers.
 */
package com.transsion.magazineservice.config;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import analytics.util.AppRun;
import app.utils.LockScreenSettings;

/**
 * Beacon rule: a beacon answered with the token-invalid code is sent again once, after a token
 * refresh; when the retry gets that answer too, it is not sent a third time.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconRetryOnceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        // The returned data folder is where addDailyRules writes the extra rules for the daily
        // source.
        Path data = AppRun.startBackend(folder.getRoot().toPath());
        // the refresh reads the daily feed's session, a token the stand-in never gave out
        AppRun.addDailyRules(data, "{\"sourcePostRequest\":{\"requestType\":\"POST\",\"requestUrl\":\"https://track.example/beacon/event\","
                + "\"requestHeader\":{\"token\":\"parameter_token_end\"},\"responseStr\":\"{}\",\"tokenInvalidCode\":\"401\","
                + "\"showStartRequestStr\":{\"id\":\"parameter_mgzWpId_end\"}},"
                + "\"pre_request\":[{\"code\":\"401\",\"isHttpStatus\":true,\"isRefreshRequest\":true,\"requestType\":\"GET\","
                + "\"requestUrl\":\"https://feeds.example/feed/daily\",\"requestStr\":\"?count=1\",\"requestHeader\":{},"
                + "\"responseStr\":{\"out_token\":\"session_string\"}}]}");
    }

    @After
    public void stop() {
        AppRun.stopBackend();
    }

    @Test
    public void retryAnsweredTokenInvalidAgainIsNotRetried() throws Exception {
        LockScreenSettings.getDataBox().putBoolean("is_agree_privacy", true);
        AppRun.sendEvent("showStartEvent", AppRun.syncedWallpaper("d1").toBundle());

        // Without consent set just above, no beacon would be sent at all.
        AppRun.await(() -> AppRun.requests("/beacon/event").size() == 2);
        // Settling after two POSTs gives a third attempt time to show up in the count below.
        AppRun.settle();
        List<Map<String, Object>> sent = AppRun.requests("/beacon/event");
        // Both attempts got 401, and only two appear, so the second 401 triggered no further
        // retry.
        assertEquals(List.of(401, 401), sent.stream().map(r -> r.get("status")).collect(Collectors.toList()));
        // The first POST goes out before any token is held, so its Token header is empty.
        assertEquals("", ((Map<?, ?>) sent.get(0).get("headers")).get("Token"));
        // The retry carries the token saved under key_init_request_tokendaily, which shows the
        // refresh ran between the two POSTs.
        assertEquals(LockScreenSettings.getDataBox().getString("key_init_request_tokendaily"),
                ((Map<?, ?>) sent.get(1).get("headers")).get("Token"));
    }
}
