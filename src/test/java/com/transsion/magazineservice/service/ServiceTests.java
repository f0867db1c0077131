package com.transsion.magazineservice.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;

import com.sun.net.httpserver.HttpServer;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.lockscreen.wps.online.bean.OnlineWpsParser;
import com.transsion.lockscreen.wps.online.bean.OnlineWpsPath;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.creative.CreativeStore;
import com.transsion.magazineservice.creative.OnlineSyncUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowCloseGuard;

import app.data.DataBox;
import app.data.DataClient;
import app.magazine.MgzFileUtil;
import app.utils.LockScreenSettings;
import example.SystemUiHost;
import launcher.DeviceHost;
import magazine.MagazineManager;

/**
 * What the service tests share: the system UI's side bound to the app's real MagazineService,
 * the app's store seeded as the config fetch and the feed download leave it, a stand-in backend.
 */
public final class ServiceTests {

    private ServiceTests() {
    }

    /** Lets the system UI's binds of MagazineService reach the app's real service. */
    public static void serveMagazineService(Application app) {
        DeviceHost.serve(app, MagazineService.class);
    }

    static DataClient connectedDataClient(Application app) {
        serveMagazineService(app);
        HandlerThread thread = new HandlerThread("sysui_out");
        thread.start();
        DataClient client = new DataClient(app, thread);
        client.connect();
        return client;
    }

    /** The system UI's side, bound to a lock-screen view as the system UI binds it. */
    static MagazineManager boundMagazineManager(Application app, SystemUiHost host) {
        MagazineManager manager = new MagazineManager(host);
        manager.bindView(LayoutInflater.from(app).inflate(R.layout.ls_host, null));
        return manager;
    }

    /** The online wallpaper list (10010) as the system UI reads it. */
    static List<OnlineWp> queryOnlineWps(DataClient client) throws InterruptedException {
        AtomicReference<String> answer = new AtomicReference<>();
        client.queryOnlineWps(answer::set);
        await(() -> answer.get() != null);
        return OnlineWpsParser.parseOnlineWps(answer.get());
    }

    /** The source configs and their intervals, as the config fetch stores them. */
    public static void storeSources(String configs, String intervals) {
        DataBox box = LockScreenSettings.getDataBox();
        box.putString("appTsOnlineConfigonline", configs);
        box.putString("source_interval", intervals);
        OnlineSyncUtil.getMappingCenter().initMappingConfig();
    }

    /** Stores the wallpapers as the feed download does, and waits until the store has saved them. */
    public static void store(String source, OnlineWp... wps) throws InterruptedException {
        CreativeStore.getInstance().addWallpapers(new ArrayList<>(List.of(wps)), source);
        await(() -> OnlineWpsParser.loadOnlineWps(source).size() == wps.length);
    }

    /** A downloaded wallpaper: its image is in the source's img folder. */
    public static OnlineWp wp(String source, String id) throws IOException {
        OnlineWp wp = new OnlineWp();
        wp.magazine_id = id;
        wp.source = source;
        wp.img_url = "https://img.example/" + id + ".jpg";
        wp.destroyTime = System.currentTimeMillis() + 3_600_000L;
        // the folders the image download makes
        MgzFileUtil.checkBuildDirPath(OnlineWpsPath.getOnlineImgDirPath(source));
        MgzFileUtil.checkBuildDirPath(OnlineWpsPath.getOnlineContentDirPath(source));
        File image = new File(OnlineWpsPath.getOnlineImgFilePath(id, source));
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        wp.wallpaperPath = image.getPath();
        return wp;
    }

    static String ids(List<OnlineWp> wps) {
        List<String> ids = new ArrayList<>();
        wps.forEach(wp -> ids.add(wp.getId()));
        return ids.toString();
    }

    /** A stand-in for every *.example host; it answers each request with body and records its path and query. */
    static HttpServer backend(List<String> fetched, String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            fetched.add(exchange.getRequestURI().toString());
            byte[] bytes = body.getBytes();
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("mgz.backend", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    static void stop(HttpServer server) {
        System.clearProperty("mgz.backend");
        server.stop(0);
    }

    /** Runs the main looper until done holds (10 s at most); the app's other threads run meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The closeable resources (descriptors, RenderScript contexts) that a class opened and never released. */
    public static List<Throwable> leftOpenBy(String className) {
        return ShadowCloseGuard.getErrors().stream().filter(opened -> Arrays.stream(opened.getStackTrace())
                .anyMatch(frame -> frame.getClassName().equals(className))).collect(Collectors.toList());
    }
}
