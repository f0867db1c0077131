package com.transsion.magazineservice.config;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;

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
 * Show beacons: a wallpaper of the daily feed is shown on the lock screen, the system UI says so,
 * and the app sends its show beacons (GET, placeholders filled) and the source's event POST, which
 * gets a token refresh and one retry when the answer says its token is invalid.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        Path data = AppRun.startBackend(folder.getRoot().toPath());
        // the source's event POST needs a token that the stand-in's /token gives out; the app has none yet
        AppRun.addDailyRules(data, "{\"sourcePostRequest\":{\"requestType\":\"POST\",\"requestUrl\":\"https://track.example/beacon/event\","
                + "\"requestHeader\":{\"Content-Type\":\"application/json\",\"token\":\"parameter_token_end\"},\"responseStr\":\"{}\","
                + "\"tokenInvalidCode\":\"401\",\"showStartRequestStr\":{\"event\":\"show\",\"id\":\"parameter_mgzWpId_end\",\"impression\":\"parameter_mgzImpressionId_end\"}},"
                + "\"pre_request\":[{\"code\":\"401\",\"isHttpStatus\":true,\"isRefreshRequest\":true,\"requestType\":\"GET\","
                + "\"requestUrl\":\"https://track.example/token\",\"requestStr\":\"?gaid=parameter_gaid_end\",\"requestHeader\":{},"
                + "\"responseStr\":{\"out_token\":\"data_obj->token_string\"}}]}");
    }

    @After
    public void stop() {
        AppRun.stopBackend();
    }

    @Test
    public void shownWallpaperSendsItsShowBeacons() throws Exception {
        LockScreenSettings.getDataBox().putBoolean("is_agree_privacy", true);
        OnlineWp wp = AppRun.syncedWallpaper("d1");
        Bundle data = wp.toBundle();
        data.putString("mgzImpressionId", "AD_1");
        AppRun.sendEvent("showStartEvent", data);

        AppRun.await(() -> AppRun.requests("/beacon/").size() == 3);
        Map<String, Object> get = AppRun.requests("/beacon/show").get(0);
        assertEquals("GET", get.get("method"));
        assertEquals("track.example", get.get("host"));
        assertEquals("id=d1&pos=0&mode=DEFAULT", get.get("query"));
        // the POST, answered "token invalid", gets the token refreshed and is sent once more
        List<Map<String, Object>> posts = AppRun.requests("/beacon/event");
        assertEquals(List.of(401, 200), posts.stream().map(r -> r.get("status")).collect(Collectors.toList()));
        assertEquals("{\"event\":\"show\",\"id\":\"d1\",\"impression\":\"AD_1\"}", posts.get(1).get("body"));
        assertEquals(1, AppRun.requests("/token").size());
    }
}
