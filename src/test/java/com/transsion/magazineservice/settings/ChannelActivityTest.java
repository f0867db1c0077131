/*
 * Drives ChannelActivity against a local HttpServer that records each request's method, URI,
 * X-Original-Host header and body. setUp stores a source config whose mapping rules hold a
 * channel_select_post request. It also stores three channels in mgz_channel_list and an empty
 * mgz_channel. The tests click channel rows, move the clock past the post limit, press Save, and
 * poll until the server has recorded the post. tearDown clears mgz.backend and stops the server so
 * the next test starts from nothing.
 */
package com.transsion.magazineservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.config.bean.ChannelBean;
import com.transsion.magazineservice.creative.OnlineSyncUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.utils.LockScreenSettings;
import app.utils2.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The channel screen: tapping channels and Save stores the picks under mgz_channel and posts them
 * to the channel_select_post URL of the stored source config, an ".example" host served on
 * loopback through the hosts setting (mgz.backend).
 */
@RunWith(RobolectricTestRunner.class)
// the channel manager is instrumented so its one-post-per-15 s limit reads the test clock
@Config(application = Application.class, instrumentedPackages = "com.transsion.magazineservice.config")
public class ChannelActivityTest {

    private HttpServer server;
    /**
     * A synchronized list, because the server's handler threads add to it while the test thread
     * reads it.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, which is then written into mgz.backend.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Records X-Original-Host, so the test sees which .example host the request was meant
            // for even though it arrived on loopback.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " host=" + exchange.getRequestHeaders().getFirst("X-Original-Host") + " body=" + body);
            byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            // Every request gets 200 with {"code":0}, the field the rule's responseStr maps as
            // code_int.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty("mgz.backend", "http://127.0.0.1:" + server.getAddress().getPort());

        // The token parameter_mgzSelectChannelId_end in the request body is where the picked ids
        // appear; the second test stores another token instead.
        storeSource("parameter_mgzSelectChannelId_end");

        // Three channels with ids 1 to 3 give the recycler three rows.
        LockScreenSettings.getDataBox().putString("mgz_channel_list", JSON.toJSONString(List.of(
                channel("1", "News"), channel("2", "Sports"), channel("3", "Travel"))));
        // With no picks saved, the picks come only from the clicks in each test.
        LockScreenSettings.getDataBox().putString("mgz_channel", "[]");
    }

    @After
    public void tearDown() {
        System.clearProperty("mgz.backend");
        server.stop(0);
    }

    @Test
    public void saveStoresAndPostsSelection() throws Exception {
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class).setup();
        ChannelActivity activity = controller.get();
        RecyclerView channels = activity.findViewById(R.id.rv_channel);
        // Idling lets the adapter lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, channels.getChildCount());

        // Clicking rows 0 and 2 picks channels 1 and 3, so the Save label ends with (2).
        channels.getChildAt(0).performClick();
        channels.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView save = activity.findViewById(R.id.tv_select_num);
        assertTrue(save.getText().toString().endsWith("(2)"));

        // the post is kept to one per 15 s
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        // At 20 s on the test clock, Save is outside the one-post window.
        save.performClick();

        // The saved picks are checked straight after the click, before waiting for the post.
        List<String> saved = JSON.parseArray(LockScreenSettings.getDataBox().getString("mgz_channel", ""), ChannelBean.class)
                .stream().map(ChannelBean::getId).collect(Collectors.toList());
        assertEquals(List.of("1", "3"), saved);
        awaitPost();
        // The post goes to the path of the rule's requestUrl, for host x.example, with the picked
        // ids 1 and 3 placed as [1,3].
        assertEquals("POST /channel/select host=x.example body={\"channels\":\"[1,3]\"}", received.get(0));
        // Save also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deselectingEveryChannelPostsAnEmptySelection() throws Exception {
        // Replaces the config stored in setUp with one whose body carries
        // parameter_customParameterArray_end.
        storeSource("parameter_customParameterArray_end");
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        RecyclerView channels = activity.findViewById(R.id.rv_channel);
        shadowOf(Looper.getMainLooper()).idle();

        // Clicking the same row twice picks it and then unpicks it, leaving nothing picked.
        channels.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        channels.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // clear of the one-post-per-15 s window, also after the other case's post at 20 s
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        activity.findViewById(R.id.tv_select_num).performClick();

        awaitPost();
        // Save with nothing picked still posts, with [] as the channels.
        assertEquals("POST /channel/select host=x.example body={\"channels\":\"[]\"}", received.get(0));
    }

    /** Stores a source whose rules post the picked channels, filled in from channelsToken. */
    private static void storeSource(String channelsToken) throws Exception {
        // The post rule targets x.example with a JSON content type. It puts the token inside the
        // channels string and maps the answer's code as code_int.
        JSONObject post = new JSONObject()
                .put("requestUrl", "https://x.example/channel/select")
                .put("requestType", "POST")
                .put("requestSource", "srcA")
                .put("requestHeader", new JSONObject().put("Content-Type", "application/json"))
                .put("requestStr", "{\"channels\":\"" + channelsToken + "\"}")
                .put("responseStr", new JSONObject().put("code", "code_int"));
        // The enabled source that carries the post rule under the mapping key channel_select_post.
        JSONObject source = new JSONObject()
                .put("requestSource", "srcA")
                .put("requestType", "POST")
                .put("requestUrl", "https://x.example/feed")
                .put("requestStr", "{}")
                .put("responseStr", new JSONObject().put("data", "data_array"))
                .put("mappingRules", new JSONObject().put("channel_select_post", post))
                .put("enabled", 1);
        OnlineSyncUtil.getMappingCenter();
        LockScreenSettings.getDataBox().putString("appTsOnlineConfigonline", "[" + source + "]");
        // initMappingConfig reads the config just written, so the mapping center holds the new
        // rule before the activity is built.
        OnlineSyncUtil.getMappingCenter().initMappingConfig();
    }

    private void awaitPost() throws InterruptedException {
        // Polls at most 500 times, 20 ms apart (about 10 s), idling the main looper each round; it
        // does not fail by itself, so a missing post surfaces at received.get(0).
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A channel with the given id and title and an image URL on an .example host.
     */
    private static ChannelBean channel(String id, String title) {
        ChannelBean bean = new ChannelBean();
        bean.setId(id);
        bean.setTitle(title);
        bean.setImgUrl("https://img.x.example/" + id + ".png");
        return bean;
    }
}
