package com.transsion.magazineservice.creative;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.transsion.lockscreen.wps.online.bean.OnlineWpsPath;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Set;

import app.magazine.MgzFileUtil;
import app.utils.LockScreenSettings;

/**
 * Removed ids (the interval's deleteIdList, a feed's removeId) and expired wallpapers (past their
 * endTime, or their source's destroyTime) leave the store, and CleanManager, 10 s after the screen
 * goes off, deletes from disk the images that no stored wallpaper still needs.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanSyncTest extends SyncJobBase {

    @Test
    public void removedAndExpiredWallpapersLeaveStoreAndDisk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the backend at start: daily's rows may name removed ids, gallery's g2 was shown until
        // 2020, and a third source's wallpapers last no time (destroyTime 0)
        JSONArray sources = new JSONArray(Files.readString(data.resolve("config/sources.json")));
        sources.getJSONObject(0).getJSONObject("responseStr").put("removeId", "removed_array");
        sources.getJSONObject(1).getJSONObject("responseStr").put("startTime", "start_string").put("endTime", "end_string");
        sources.put(new JSONObject("{\"requestSource\":\"archive\",\"enabled\":1,\"expireTime\":60,\"destroyTime\":0,"
                + "\"requestType\":\"GET\",\"requestUrl\":\"https://wall.example/feed/archive\",\"requestStr\":\"?count=5\","
                + "\"responseStr\":{\"data\":\"data_obj->items_array\",\"magazineId\":\"id_string\",\"imgUrl\":\"image_obj->url_string\"},"
                + "\"mappingRules\":{\"sourceType\":1}}"));
        Files.writeString(data.resolve("config/sources.json"), sources.toString());
        editFeed("daily", items -> items.put(new JSONObject().put("id", "d5").put("image", image("nature.png"))));
        editFeed("gallery", items -> items.getJSONObject(1).put("start", "2020-01-01 00:00:00").put("end", "2020-01-02 00:00:00"));
        Files.writeString(data.resolve("feeds/archive.json"),
                new JSONObject().put("items", new JSONArray().put(new JSONObject().put("id", "a1").put("image", image("city.png")))).toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> storedIds().equals(Set.of("d1", "d2", "d5", "g1")) && image("archive", "city.png").exists()
                && image("gallery", "g2.png").exists());

        // then the interval names d2 deleted, and daily's feed names d5 removed
        Path interval = data.resolve("interval.json");
        Files.writeString(interval, Files.readString(interval).replace("\"d0,d9\"", "\"d2\""));
        editFeed("daily", items -> items.getJSONObject(0).put("removed", new JSONArray().put("d5")));
        OnlineSyncUtil.getInstance().requestInterval(true);
        await(() -> LockScreenSettings.getDataBox().getString("config_remove_id").contains("d2"));
        TaskScheduler.getInstance().requestTask(TaskScheduler.RequestTag.TAG_REQUEST_BEAN_NOW);
        // (gallery's g1, a direct wallpaper, is shown only beside two normal ones)
        await(() -> requests("/feed/daily").size() == 2 && storedIds().equals(Set.of("d1")));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        await(() -> !image("daily", "d2.png").exists() && !image("daily", "nature.png").exists()
                && !image("archive", "city.png").exists());
        assertTrue(image("daily", "d1.png").exists());
        assertTrue(image("gallery", "g1.png").exists());
    }

    private interface ItemsEdit {
        void apply(JSONArray items) throws Exception;
    }

    private void editFeed(String name, ItemsEdit edit) throws Exception {
        Path feed = data.resolve("feeds/" + name + ".json");
        JSONObject json = new JSONObject(Files.readString(feed));
        edit.apply(json.getJSONArray("items"));
        Files.writeString(feed, json.toString());
    }

    private static JSONObject image(String name) throws Exception {
        return new JSONObject().put("url", "https://cdn.example/images/" + name);
    }

    /** Where the app keeps a source's image: named by the md5 of its URL. */
    private static File image(String source, String name) {
        String url = "https://cdn.example/images/" + name;
        return new File(OnlineWpsPath.getOnlineImgFilePath(MgzFileUtil.md5(url.getBytes()), source));
    }
}
