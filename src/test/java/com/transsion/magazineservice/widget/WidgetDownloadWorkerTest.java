/*
 * Drives WidgetDownloadWorker end to end. Each test sets the cache keys for the widget lists,
 * enqueues unique work for the lockscreen or left-slide list, and releases it through the
 * WorkManager test driver. It then checks the work state and what LeftSlideWidgetManager
 * publishes. The SynchronousExecutor makes the work finish inside setAllConstraintsMet, so the
 * state can be read right after. setUp empties the download cache and both published lists, so no
 * files or widgets carry over between tests.
 */
package com.transsion.magazineservice.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.sun.net.httpserver.HttpServer;
import com.transsion.lockscreen.widget.LeftSlideWidgetManager;
import com.transsion.lockscreen.widget.WidgetBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.magazine.MgzFileUtil;
import app.utils2.AppUtils;

/**
 * The widget icon download work, run by WorkManager's test driver. The icon host is served on
 * loopback (mgz.backend): paths under /icon/ answer with their own name, any other path with 404.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetDownloadWorkerTest {

    private Context context;
    private HttpServer server;
    /**
     * Icon URLs carry this host, but the loopback server set in mgz.backend answers them by path
     * alone.
     */
    private final String base = "http://icons.example";

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppUtils.init(context);
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Port 0 lets the system pick a free port; the real one is read back for the property
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is the request path itself, so a downloaded file read back gives, for
            // example, /icon/still.png, which shows the URL it came from.
            byte[] body = path.getBytes(StandardCharsets.UTF_8);
            if (path.startsWith("/icon/")) {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("mgz.backend", "http://127.0.0.1:" + server.getAddress().getPort());
        // Clearing the cache directory means every file a test reads was written by that test's
        // own work.
        MgzFileUtil.deleteDir(WidgetDownloader.Companion.getCacheDir());
        LeftSlideWidgetManager.INSTANCE.setLockscreenWidgets(Collections.emptyList());
        LeftSlideWidgetManager.INSTANCE.setLeftSlidWidgets(Collections.emptyList());
    }

    @After
    public void tearDown() {
        System.clearProperty("mgz.backend");
        // Stopping with a delay of 0 closes the server at once; tearDown also clears the property
        // so no later test reaches this port.
        server.stop(0);
    }

    @Test
    public void downloadsIconsAndPublishesEachTypeApart() throws Exception {
        WidgetBean still = widget("still", base + "/icon/still.png", "", "");
        WidgetBean animated = widget("animated", "", base + "/icon/anim.webp", base + "/icon/last.png");
        List<WidgetBean> lockscreen = Collections.singletonList(still);
        List<WidgetBean> leftSlide = Collections.singletonList(animated);
        // Cache keys for both lists are set before the work is queued, as in every test here.
        LeftSlideWidgetManager.INSTANCE.updateCacheKeys(lockscreen, leftSlide);

        // The two types go to separate unique works, named in the run() calls below, so each list
        // is published on its own.
        WidgetDownloadWorker.enqueueLockscreen(context, lockscreen);
        WidgetDownloadWorker.enqueueLeftSlid(context, leftSlide);

        assertEquals(WorkInfo.State.SUCCEEDED, run("widget_download_work_lockscreen").getState());
        assertEquals(WorkInfo.State.SUCCEEDED, run("widget_download_work_left_slid").getState());
        List<WidgetBean> lockscreenWidgets = LeftSlideWidgetManager.INSTANCE.getLockscreenWidgets();
        List<WidgetBean> leftSlidWidgets = LeftSlideWidgetManager.INSTANCE.getLeftSlidWidgets();
        assertEquals(1, lockscreenWidgets.size());
        assertEquals("still", lockscreenWidgets.get(0).getTraceId());
        // The file holds the served path, so it came from the still widget's icon URL.
        assertEquals("/icon/still.png", read(lockscreenWidgets.get(0).getLocalPath()));
        assertEquals(1, leftSlidWidgets.size());
        assertEquals("animated", leftSlidWidgets.get(0).getTraceId());
        // The animated widget gets two files: the dynamic icon under localPath and the last frame
        // under its own path.
        assertEquals("/icon/anim.webp", read(leftSlidWidgets.get(0).getLocalPath()));
        assertEquals("/icon/last.png", read(leftSlidWidgets.get(0).getLastFrameLocalPath()));
    }

    @Test
    public void partialDownloadPublishesWhatArrivedAndRetries() throws Exception {
        // /gone/ is outside /icon/, so missing.png answers 404 while ok.png downloads.
        List<WidgetBean> lockscreen = Arrays.asList(
                widget("ok", base + "/icon/ok.png", "", ""),
                widget("missing", base + "/gone/missing.png", "", ""));
        LeftSlideWidgetManager.INSTANCE.updateCacheKeys(lockscreen, Collections.emptyList());

        WidgetDownloadWorker.enqueueLockscreen(context, lockscreen);

        WorkInfo info = run("widget_download_work_lockscreen");
        // ENQUEUED after one attempt means the worker asked for a retry rather than failing, yet
        // the widget that did arrive is already published on its own.
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        assertEquals(1, info.getRunAttemptCount());
        List<WidgetBean> published = LeftSlideWidgetManager.INSTANCE.getLockscreenWidgets();
        assertEquals(1, published.size());
        assertEquals("ok", published.get(0).getTraceId());
    }

    @Test
    public void failedDownloadLeavesPublishedListsUnchanged() throws Exception {
        // A left-slide list published earlier, which a failed run must leave in place.
        List<WidgetBean> before = Collections.singletonList(widget("old", base + "/icon/old.png", "", ""));
        LeftSlideWidgetManager.INSTANCE.setLeftSlidWidgets(before);
        List<WidgetBean> leftSlide = Collections.singletonList(widget("new", base + "/gone/new.png", "", ""));
        LeftSlideWidgetManager.INSTANCE.updateCacheKeys(Collections.emptyList(), leftSlide);

        WidgetDownloadWorker.enqueueLeftSlid(context, leftSlide);

        assertEquals(WorkInfo.State.ENQUEUED, run("widget_download_work_left_slid").getState());
        // The only new widget answers 404, so nothing is published: the old list stays equal, and
        // the lockscreen list, emptied in setUp, stays empty.
        assertEquals(before, LeftSlideWidgetManager.INSTANCE.getLeftSlidWidgets());
        assertTrue(LeftSlideWidgetManager.INSTANCE.getLockscreenWidgets().isEmpty());
    }

    /** Meets the network constraint, which runs the work at once, and returns its state. */
    private WorkInfo run(String uniqueName) throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        // get(0) relies on each unique name holding exactly one work in these tests.
        WorkInfo info = workManager.getWorkInfosForUniqueWork(uniqueName).get().get(0);
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(info.getId());
        // The info is fetched again by id because the first snapshot was taken before the run.
        return workManager.getWorkInfoById(info.getId()).get();
    }

    /**
     * An empty string leaves that kind of icon out for the widget; the tests pass one for the
     * unused icon kinds.
     */
    private static WidgetBean widget(String traceId, String icon, String dynamicIcon, String lastFrame) {
        WidgetBean bean = new WidgetBean();
        bean.setTraceId(traceId);
        bean.setIcon(icon);
        bean.setDynamicIcon(dynamicIcon);
        bean.setDynamicIconLastFrame(lastFrame);
        return bean;
    }

    private static String read(String path) throws Exception {
        // Decodes as UTF-8, the charset the server used for the body.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
