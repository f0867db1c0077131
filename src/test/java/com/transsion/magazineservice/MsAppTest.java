/*
 * Checks that application start-up initialises the app's utilities, registers its broadcast
 * receivers and lets the scheduler's first tick reach the backend. Before each test, a local
 * HttpServer on a free port records every request path into the shared list and answers 404. The
 * test points the "mgz.backend" system property at that server before advancing the main looper,
 * then polls the list. After each test, the property is cleared and the server stopped, so the
 * next test does not inherit either.
 */
package com.transsion.magazineservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.transsion.magazineservice.creative.TaskScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.utils.LockScreenSettings;
import app.utils2.AppUtils;
import app.webview.PreloadManager;

/**
 * The app starts: Robolectric creates MsApp from the manifest, its onCreate runs to the end, and
 * what it sets going runs.
 */
@RunWith(RobolectricTestRunner.class)
public class MsAppTest {

    @Test
    public void startsAndSetsItsJobsGoing() throws InterruptedException {
        MsApp app = (MsApp) RuntimeEnvironment.getApplication();

        assertTrue(AppUtils.isInit());
        assertTrue(LockScreenSettings.getDataBox().getBoolean("support_user_wp"));
        assertNotNull(PreloadManager.INSTANCE.getEngine());

        // Receivers the app registered through its context are listed by its shadow, which
        // hasReceiver searches by owner class and action.
        ShadowApplication shadow = shadowOf(app);
        assertTrue(hasReceiver(shadow, TaskScheduler.class, Intent.ACTION_SCREEN_ON));
        assertTrue(hasReceiver(shadow, TaskScheduler.class, ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(hasReceiver(shadow, app.broadcast.BroadcastDispatcher.class, Intent.ACTION_SCREEN_OFF));
        assertTrue(hasReceiver(shadow, com.transsion.magazineservice.creative.FocusConfigMgr.class,
                "android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED"));

        // the scheduler's timer: its first tick, 2 s after start, asks for the source config and the
        // interval settings
        System.setProperty("mgz.backend", "http://127.0.0.1:" + server.getAddress().getPort());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> asked = List.of("/adAggreg/lockscreen/api/source/v3", "/adAggreg/lockscreen/api/interval");
        // The requests go out off the main thread, so the test polls. Each of at most 100 rounds
        // drains the looper and sleeps 100 ms, giving about 10 s before the assertion below fails.
        for (int i = 0; i < 100 && !paths.containsAll(asked); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // The failure message is the list of paths that did arrive.
        assertTrue(paths.toString(), paths.containsAll(asked));
    }

    /**
     * Server handler threads append while the test thread reads, so a copy-on-write list is used.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            // A length of -1 sends no body; only the recorded path matters to the test.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        System.clearProperty("mgz.backend");
        server.stop(0);
    }

    /**
     * Matching on a name prefix counts nested or anonymous receiver classes, such as Owner$1, as
     * belonging to the owner.
     */
    private static boolean hasReceiver(ShadowApplication shadow, Class<?> owner, String action) {
        for (ShadowApplication.Wrapper w : shadow.getRegisteredReceivers()) {
            if (w.broadcastReceiver.getClass().getName().startsWith(owner.getName()) && w.intentFilter.hasAction(action)) {
                return true;
            }
        }
        return false;
    }
}
