/*
 * Serves the magazine service and the WebService on the device, starts a local HTTP server that
 * records each requested path, and stores preload settings for source "w". The test then emits
 * id_preload_html through the bound manager's SysUiBridge with a bundle naming the article. It
 * waits for the page's script to be fetched, which follows the page itself being read. Finally the
 * article request must carry the appended query, and PreloadManager must hold a memory cache for
 * the article's URL.
 */
package com.transsion.magazineservice.service;

import static com.transsion.magazineservice.service.ServiceTests.await;
import static com.transsion.magazineservice.service.ServiceTests.backend;
import static com.transsion.magazineservice.service.ServiceTests.boundMagazineManager;
import static com.transsion.magazineservice.service.ServiceTests.serveMagazineService;
import static com.transsion.magazineservice.service.ServiceTests.stop;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.transsion.webviewlibrary.service.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.utils.LockScreenSettings;
import app.webview.PreloadManager;
import example.SystemUiHost;
import launcher.DeviceHost;

/**
 * what 103, id_preload_html: the lock screen asks for the shown article; TaskAcceptor hands it to
 * PreloadManager, whose ServiceWebCache sends it to the app's real WebService, which fetches the
 * page and its scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlePreloadTest {

    @Test
    public void theShownArticleIsPreloadedThroughTheWebService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        serveMagazineService(app);
        DeviceHost.serve(app, WebService.class);
        List<String> fetched = new CopyOnWriteArrayList<>();
        // The body's script reference to app.js is what the wait below looks for.
        HttpServer server = backend(fetched, "<html><head><script src=\"app.js\"></script></head></html>");
        // as the config fetch stores a source whose articles are preloaded
        LockScreenSettings.getDataBox().putString("source_pre_cache_web", "{\"w\":1}");
        // The "from=ls" appended for source w reappears as the start of the article query checked
        // at the end, ahead of appVerName.
        LockScreenSettings.getDataBox().putString("source_pre_cache_append", "{\"w\":\"from=ls\"}");
        PreloadManager.setSupported(true);

        Bundle article = new Bundle();
        article.putString("meta_key_html_link", "https://news.example/article.html");
        // Must match the key "w" in both settings above, or neither setting applies to this
        // article.
        article.putString("meta_key_html_source", "w");
        article.putString("meta_key_html_original_url", "https://news.example/article.html");
        boundMagazineManager(app, new SystemUiHost()).getSysUiBridge().emit("id_preload_html", article);
        try {
            await(() -> fetched.contains("/app.js"));
        } finally {
            // Stopped in finally, so a timed-out wait does not leave the server running.
            stop(server);
        }
        // Recorded paths keep their query; the message prints every fetched path on failure.
        assertTrue(fetched.toString(), fetched.contains("/article.html?from=ls&appVerName=15.1.2.26111"));
        // Keyed by the original URL, without the appended query.
        assertTrue(PreloadManager.hasCacheMemory("https://news.example/article.html"));
    }
}
