/*
 * Shows that a page view sent from the system UI side changes the list MagazineService returns.
 * Source p is pv-limited with a total limit of 1, and its one wallpaper is listed before the view
 * and gone after it. Both queries use the same connected DataClient. The view is emitted as
 * id_wp_pv through the bridge of a bound MagazineManager, and the test waits until the saved
 * showPv reaches 1 before querying again.
 */
package com.transsion.magazineservice.service;

import static com.transsion.magazineservice.service.ServiceTests.await;
import static com.transsion.magazineservice.service.ServiceTests.boundMagazineManager;
import static com.transsion.magazineservice.service.ServiceTests.connectedDataClient;
import static com.transsion.magazineservice.service.ServiceTests.ids;
import static com.transsion.magazineservice.service.ServiceTests.queryOnlineWps;
import static com.transsion.magazineservice.service.ServiceTests.store;
import static com.transsion.magazineservice.service.ServiceTests.storeSources;
import static com.transsion.magazineservice.service.ServiceTests.wp;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.lockscreen.wps.online.bean.OnlineWpsParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.DataClient;
import app.utils.LockScreenSettings;
import example.SystemUiHost;

/**
 * what 103, id_wp_pv: the lock screen counts a page view (RalvoMexImpl → TaskAcceptor →
 * CreativeStore); a pv-limited source that reaches its daily limit leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperPageViewTest {

    @Test
    public void aPageViewOfAPvLimitedSourceTakesItOffTheLockScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        storeSources("[{\"requestSource\":\"p\",\"enabled\":1},{\"requestSource\":\"a\",\"enabled\":1}]",
                "{\"a\":1,\"p\":1}");
        // as the config fetch stores a pv-limited source's rules, and the interval answer its switch
        LockScreenSettings.getDataBox().putString("source_type", "{\"p\":1}");
        // A total limit of 1 means the single page view emitted below is enough to reach it.
        LockScreenSettings.getDataBox().putString("source_total_max_pv", "{\"p\":1}");
        LockScreenSettings.getDataBox().putBoolean("mgz_temp_block_display_source", false);
        OnlineWp limited = wp("p", "p1");
        limited.sourceType = 1;
        store("p", limited);
        store("a", wp("a", "a1"));
        DataClient client = connectedDataClient(app);
        // Before any view both sources are listed, a1 ahead of p1.
        assertEquals("[a1, p1]", ids(queryOnlineWps(client)));

        // The bundle names the viewed wallpaper by its source and id.
        Bundle pv = new Bundle();
        pv.putString("meta_key_wp_source", "p");
        pv.putString("meta_key_wp_id", "p1");
        boundMagazineManager(app, new SystemUiHost()).getSysUiBridge().emit("id_wp_pv", pv);
        // Waits on the saved wallpaper and not on the list, so the second query runs only after
        // the count has been stored.
        await(() -> OnlineWpsParser.loadOnlineWps("p").stream().anyMatch(wp -> wp.getShowPv() == 1));

        // The same client now gets a list without p1, with a1 still present.
        assertEquals("[a1]", ids(queryOnlineWps(client)));
    }
}
