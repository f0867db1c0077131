/*
 * Writes one icon file into the widget cache directory and registers a widget that points at it,
 * with a show interval of 30, on LeftSlideWidgetManager. It then queries through a connected
 * DataClient and captures the callback's JSON and interval. The widget must come back with its
 * trace id kept and its local file path turned into a FileProvider content URI.
 */
package com.transsion.magazineservice.service;

import static com.transsion.magazineservice.service.ServiceTests.await;
import static com.transsion.magazineservice.service.ServiceTests.connectedDataClient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.transsion.lockscreen.widget.LeftSlideWidgetManager;
import com.transsion.lockscreen.widget.WidgetBean;
import com.transsion.magazineservice.widget.WidgetDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.magazine.MgzFileUtil;

/**
 * what 10011: the lock-screen widgets, their icons as URIs the system UI may read, and their show
 * interval.
 */
@RunWith(RobolectricTestRunner.class)
public class LockscreenWidgetsTest {

    @Test
    public void systemUiGetsTheDownloadedWidgetsAndTheirInterval() throws Exception {
        // as the icon download leaves them
        MgzFileUtil.checkBuildDirPath(WidgetDownloader.Companion.getCacheDir());
        // The directory was made just above, because Files.write does not create missing parent
        // directories.
        File icon = new File(WidgetDownloader.Companion.getWidgetFilePath("w1"));
        // The bytes are not an image; only the path the system UI receives is checked.
        Files.write(icon.toPath(), new byte[]{1, 2, 3});
        WidgetBean widget = new WidgetBean();
        widget.setTraceId("w1");
        widget.setLocalPath(icon.getPath());
        LeftSlideWidgetManager.INSTANCE.setLockscreenWidgets(List.of(widget));
        LeftSlideWidgetManager.INSTANCE.setDynamicShowInterval(30);

        AtomicReference<String> json = new AtomicReference<>();
        AtomicInteger interval = new AtomicInteger();
        // The callback may run on another thread, hence the atomics; the interval is set before
        // the JSON, so once the JSON is non-null the interval is already in place.
        connectedDataClient(RuntimeEnvironment.getApplication()).queryLockscreenWidgets((widgets, showInterval) -> {
            interval.set(showInterval);
            json.set(widgets);
        });
        // Null until the callback has run.
        await(() -> json.get() != null);

        WidgetBean shared = JSON.parseArray(json.get(), WidgetBean.class).get(0);
        assertEquals("w1", shared.getTraceId());
        // The message shows the path received if it is not a content URI under source/widget/.
        assertTrue(shared.getLocalPath(), shared.getLocalPath()
                .startsWith("content://com.transsion.magazineservice.fileprovider/source/widget/"));
        assertEquals(30, interval.get());
    }
}
