// Out of the test build until MappingCenter is in (it comes in with app/net/RequestNetUtil): then
// this file moves to src/test/java/network/.
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.utils.LockScreenSettings;
import app.utils2.AppUtils;

import com.sun.net.httpserver.HttpServer;
import com.transsion.jsonMapping.MappingCenter;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Drives MappingConfigCenter against a local HttpServer. The server records each request's
 * X-Original-Host header and body, and answers with whatever answer[0] holds at that moment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MappingConfigCenterTest {

    /**
     * Runs two fetches against the same server. The first answer carries one config and an empty
     * plugin list; the second is an empty body, which must end in one onFail.
     */
    @Test
    public void fetchedConfigsAreStoredAndEmptyAnswerFails() throws Exception {
        AppUtils.init(RuntimeEnvironment.getApplication());
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        // A one-element array, so the handler lambda can capture it even though a captured local
        // must be effectively final, and the test can still swap the answer later.
        String[] answer = {"{\"code\":200,\"data\":{\"configs\":[{\"requestSource\":\"srcA\",\"enabled\":1}],"
                + "\"plugin\":{\"lockscreenPlugins\":[]}}}"};
        // Port 0 lets the system pick a free port; the port read back below goes into mgz.backend.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The header and the body are joined by one space, so the test can split them back
            // with split(" ", 2). The limit of 2 keeps any spaces inside the JSON body in the
            // second part.
            requests.add(exchange.getRequestHeaders().getFirst("X-Original-Host") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is how the empty answer
            // goes out.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Set before the center is built, and cleared in finally so the property does not outlive
        // this test even when an assertion fails.
        System.setProperty("mgz.backend", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // The URL's host is what the first request must carry in X-Original-Host, checked
            // below as launcher-h3.example.
            MappingConfigCenter center = new MappingConfigCenter(1513015, "15.1.2.26111", 2, "https://launcher-h3.example/adAggreg/lockscreen/api/source/v3", false);
            BlockingQueue<String> events = new LinkedBlockingQueue<>();
            // The callback and the plugin listener feed one queue, so the polls below also fix
            // their order: the plugin event first, then onSuccessFirst.
            center.fetchConfig("tag", "online", "com.transsion.magazineservice.gp", "1", new Recorder(events), (config, scene) -> events.add("plugin " + config));

            // poll waits up to 20 s, so a late callback still counts, while one that never comes
            // gives null and fails the assertion.
            assertEquals("plugin {\"lockscreenPlugins\":[]}", events.poll(20, TimeUnit.SECONDS));
            assertEquals("onSuccessFirst tag", events.poll(20, TimeUnit.SECONDS));
            String[] request = requests.take().split(" ", 2);
            assertEquals("launcher-h3.example", request[0]);
            JSONObject sent = new JSONObject(request[1]);
            assertEquals(1513015, sent.getInt("appId"));
            assertEquals("online", sent.getString("scene"));
            assertEquals("1", sent.getString("pushId"));
            // The stored key ends in the scene passed to fetchConfig, and its value is the configs
            // array from the first answer.
            JSONArray stored = new JSONArray(LockScreenSettings.getDataBox().getString("appTsOnlineConfigonline"));
            assertEquals("srcA", stored.getJSONObject(0).getString("requestSource"));
            assertEquals("com.transsion.magazineservice.gp", LockScreenSettings.getDataBox().getString("appConfigInsiderVersiononline"));

            // From here the server sends an empty body to the second fetch.
            answer[0] = "";
            center.fetchConfig("tag", "online", "com.transsion.magazineservice.gp", "1", new Recorder(events), (config, scene) -> events.add("plugin " + config));
            // Recorder writes what and then httpCode, so the empty answer must report what 200 and
            // httpCode 101.
            assertEquals("onFail 200 101", events.poll(20, TimeUnit.SECONDS));
            // At the moment the failure was taken, nothing else is in the queue, neither a success
            // nor a plugin event.
            assertTrue(events.isEmpty());
        } finally {
            // stop(0) closes the server without waiting for open exchanges to finish.
            server.stop(0);
            System.clearProperty("mgz.backend");
        }
    }

    /**
     * Turns each callback into one string in the shared queue. onPreRequest adds nothing, so it
     * never appears among the events.
     */
    private static class Recorder implements MappingCenter.ConfigCallback {
        private final BlockingQueue<String> events;

        Recorder(BlockingQueue<String> events) {
            this.events = events;
        }

        @Override
        public void onClearDatas() {
            events.add("onClearDatas");
        }

        @Override
        public void onFail(int what, int httpCode, String logMsg, String initialDownloadErrorCode, String pushConfigErrorCode) {
            // Only what and httpCode are kept, which is all the failure assertion compares.
            events.add("onFail " + what + " " + httpCode);
        }

        @Override
        public void onPreRequest(String isPushRequest) {
        }

        @Override
        public void onSuccess(String isPushRequest) {
            events.add("onSuccess " + isPushRequest);
        }

        @Override
        public void onSuccessFirst(String isPushRequest) {
            events.add("onSuccessFirst " + isPushRequest);
        }

        @Override
        public void onSuccessNoChange(String isPushRequest) {
            events.add("onSuccessNoChange " + isPushRequest);
        }
    }
}
