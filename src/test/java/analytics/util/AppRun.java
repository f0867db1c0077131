package analytics.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.magazineservice.creative.CreativeStore;
import com.transsion.magazineservice.service.MagazineService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import backend.BackendServer;

/**
 * What the tests that run the app against the backend share: the app (MsApp, started by
 * Robolectric) pointed at the backend stand-in on a copy of its sample data, and the system UI's
 * side of MagazineService's Messenger protocol.
 */
public final class AppRun {

    private static Messenger service;

    private AppRun() {
    }

    /** Copies the sample data into dir, starts the stand-in on it and points the app at it. */
    public static Path startBackend(Path dir) throws IOException {
        Path sample = Paths.get("stubs/backend/data");
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path copy = dir.resolve(sample.relativize(file).toString());
                Files.createDirectories(copy.getParent());
                Files.copy(file, copy);
            }
        }
        Files.deleteIfExists(dir.resolve("recorded.jsonl"));
        System.setProperty("mgz.backend", BackendServer.start(dir.toString(), 0));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_000_000, 1_000_000);
        return dir;
    }

    public static void stopBackend() {
        BackendServer.stop();
        System.clearProperty("mgz.backend");
        service = null;
    }

    /** Adds these entries to the mappingRules of the first source config ("daily"). */
    public static void addDailyRules(Path dir, String rulesJson) throws IOException, JSONException {
        Path sources = dir.resolve("config/sources.json");
        JSONArray items = new JSONArray(Files.readString(sources));
        JSONObject rules = items.getJSONObject(0).getJSONObject("mappingRules");
        JSONObject added = new JSONObject(rulesJson);
        for (String key : iterable(added.keys())) {
            rules.put(key, added.get(key));
        }
        Files.writeString(sources, items.toString());
    }

    /** An event as the system UI's EventEmitter sends it: what 101 {event, ga_type 1, ga_data}. */
    public static void sendEvent(String event, Bundle data) throws RemoteException {
        if (service == null) {
            service = new Messenger(Robolectric.buildService(MagazineService.class).create().get().onBind(new Intent()));
        }
        Bundle bundle = new Bundle();
        bundle.putString("event", event);
        bundle.putInt("ga_type", 1);
        bundle.putBundle("ga_data", data);
        Message msg = Message.obtain(null, 101);
        msg.getData().putBundle("data_bundle", bundle);
        service.send(msg);
    }

    /** The network comes back; the first broadcast stands for the sticky one seen on registering. */
    public static void networkChanged() {
        for (int i = 0; i < 2; i++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The requests the stand-in got whose path starts with prefix. */
    public static List<Map<String, Object>> requests(String prefix) {
        return BackendServer.recorded().stream().filter(r -> ((String) r.get("path")).startsWith(prefix))
                .collect(Collectors.toList());
    }

    /** Every event of every upload the stand-in took. */
    public static List<JSONObject> uploadedEvents() {
        List<JSONObject> events = new ArrayList<>();
        for (Map<String, Object> upload : requests("/athena/event/upload")) {
            try {
                JSONArray list = new JSONObject((String) upload.get("body")).getJSONArray("events");
                for (int i = 0; i < list.length(); i++) {
                    events.add(list.getJSONObject(i));
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return events;
    }

    /** The uploaded event of that name, once one came (null until then). */
    public static JSONObject uploaded(String event, String param, String value) {
        for (JSONObject e : uploadedEvents()) {
            JSONObject eparam = e.optJSONObject("data") == null ? null : e.optJSONObject("data").optJSONObject("eparam");
            if (event.equals(e.optString("event")) && (param == null || (eparam != null && value.equals(eparam.optString(param))))) {
                return e;
            }
        }
        return null;
    }

    /** Waits for the scheduler's first tick to have stored the wallpaper with that id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static OnlineWp syncedWallpaper(String id) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        List<OnlineWp> stored = new ArrayList<>();
        await(() -> {
            CompletableFuture<Object> all = new CompletableFuture<>();
            CreativeStore.getInstance().forEachWallpaper((Consumer) all::complete);
            while (!all.isDone()) {
                // the store works on the main thread
                shadowOf(Looper.getMainLooper()).idle();
            }
            stored.clear();
            for (Object wp : ((android.util.Pair<List<?>, List<?>>) all.join()).first) {
                if (wp instanceof OnlineWp && id.equals(((OnlineWp) wp).magazine_id)) {
                    stored.add((OnlineWp) wp);
                }
            }
            return !stored.isEmpty();
        });
        return stored.get(0);
    }

    /** Runs the main looper until done holds, for at most 30 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            // the main looper keeps turning, as a device's does
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main looper for a while, so that what would come has come. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static <T> Iterable<T> iterable(java.util.Iterator<T> it) {
        return () -> it;
    }
}
