package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import athena.event.AthenaEvent;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AthenaTrackerTest {

    @Test
    public void trackedEventIsStoredThenUploaded() throws Exception {
        BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean upload = exchange.getRequestURI().getPath().equals("/athena/event/upload");
            if (upload) {
                uploads.add(body);
            }
            // configs answer "unchanged", so only flush() starts the upload
            byte[] answer = (upload ? "{\"code\":0}" : "{\"code\":1}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty("athena.host", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            AthenaTracker.init(app, "prev", 2490, true, true);
            Bundle params = new Bundle();
            params.putString("source", "3");
            new AthenaEvent("policypage_cl", 2490).withParams(params, null).track();

            String db = app.getDatabasePath("athena.db").getPath();
            assertTrue("event stored", waitFor(() -> count(db) == 1));

            AthenaTracker.flush();
            String posted = uploads.poll(20, TimeUnit.SECONDS);
            assertNotNull("upload posted", posted);
            JSONObject body = new JSONObject(posted);
            assertEquals(2490, body.getLong("tid"));
            assertEquals("prev", body.getJSONObject("head").getString("channel"));
            JSONObject event = body.getJSONArray("events").getJSONObject(0);
            assertEquals("policypage_cl", event.getString("event"));
            assertEquals("3", event.getJSONObject("data").getJSONObject("eparam").getString("source"));

            File events = new File(app.getFilesDir(), "athena_events");
            assertTrue("store and event files emptied", waitFor(() -> count(db) == 0 && events.list().length == 0));
        } finally {
            server.stop(0);
            System.clearProperty("athena.host");
        }
    }

    private static long count(String db) {
        try (SQLiteDatabase read = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY)) {
            return DatabaseUtils.queryNumEntries(read, "events");
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
