/*
 * Checks which stored wallpapers MagazineService returns to a DataClient connected to it. Each
 * test first stores source configs and intervals with storeSources. It then writes wallpapers with
 * store, which waits until they are saved, and finally queries the list and compares ids. The
 * first test makes 21 wallpapers eligible and varies one field on each extra wallpaper, so each
 * exclusion rule shows on its own. The second test only checks that the list contains one id and
 * lacks another.
 */
package com.transsion.magazineservice.service;

import static com.transsion.magazineservice.service.ServiceTests.await;
import static com.transsion.magazineservice.service.ServiceTests.connectedDataClient;
import static com.transsion.magazineservice.service.ServiceTests.ids;
import static com.transsion.magazineservice.service.ServiceTests.queryOnlineWps;
import static com.transsion.magazineservice.service.ServiceTests.store;
import static com.transsion.magazineservice.service.ServiceTests.storeSources;
import static com.transsion.magazineservice.service.ServiceTests.wp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.magazineservice.creative.CreativeStore;
import com.transsion.magazineservice.creative.toolbox.ToolboxUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.utils.LockScreenSettings;

/**
 * The rules MagazineService applies to the list it gives the lock screen (what 10010). With 20
 * or more wallpapers left no reserve ones are added, so what is left out shows as such.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperListRulesTest {

    @Test
    public void theListLeavesOutRemovedExpiredHiddenBlockedOtherScenesAndTurnlessSourcesWallpapers() throws Exception {
        // Four sources are enabled. The intervals give a 2, b 1 and d 0, and give c nothing. The
        // expected list holds no wallpaper of c or d, so neither of them contributes.
        storeSources("[{\"requestSource\":\"a\",\"enabled\":1},{\"requestSource\":\"b\",\"enabled\":1},"
                + "{\"requestSource\":\"c\",\"enabled\":1},{\"requestSource\":\"d\",\"enabled\":1}]",
                "{\"a\":2,\"b\":1,\"d\":0}");
        List<OnlineWp> a = new ArrayList<>();
        List<OnlineWp> b = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        // Seven rounds of two a's and one b give the interleaved order the intervals imply (a0,
        // a1, b0, a2, a3, b1, …), 21 ids in all.
        for (int i = 0; i < 7; i++) {
            a.add(wp("a", "a" + 2 * i));
            a.add(wp("a", "a" + (2 * i + 1)));
            b.add(wp("b", "b" + i));
            expected.addAll(List.of("a" + 2 * i, "a" + (2 * i + 1), "b" + i));
        }
        // Each extra wallpaper is built eligible and then changed in one field, so only that field
        // can exclude it: a time window in 2020, a destroyTime one second ago, displayScene 2, or
        // sourceType 1 on b.
        OnlineWp expired = wp("a", "expired");
        expired.setStartTime("2020-01-01 00:00:00");
        expired.setEndTime("2020-01-02 00:00:00");
        OnlineWp destroyed = wp("a", "destroyed");
        destroyed.destroyTime = System.currentTimeMillis() - 1000;
        OnlineWp homeOnly = wp("a", "homeOnly");
        homeOnly.displayScene = 2;
        OnlineWp blocked = wp("b", "blocked");
        blocked.sourceType = 1;
        // hidden and removed are stored like the rest and only marked after saving, so they are
        // excluded by the later marks and not by their own fields.
        a.addAll(List.of(wp("a", "hidden"), wp("a", "removed"), expired, destroyed, homeOnly));
        b.add(blocked);
        // store waits until the saved count for the source equals the count given, so the hide and
        // remove below act on wallpapers that are already saved.
        store("a", a.toArray(new OnlineWp[0]));
        store("b", b.toArray(new OnlineWp[0]));
        store("c", wp("c", "unlisted"));
        store("d", wp("d", "noTurn"));
        // later the user hides one, and the interval answer removes one
        CreativeStore.getInstance().addWallpaper("a", "hidden", false);
        LockScreenSettings.getDataBox().putString("config_remove_id", "{\"a\":[\"removed\"]}");
        // Before querying, waits until the hide has reached ToolboxUtil's hidden ids; the remove
        // is written straight into the data box just above.
        await(() -> ToolboxUtil.loadHideIds().getOrDefault("a", Set.of()).contains("hidden"));

        // Compares the whole id lists as text, so both the order and any extra or missing id fail
        // the test.
        assertEquals(expected.toString(), ids(queryOnlineWps(connectedDataClient(RuntimeEnvironment.getApplication()))));
    }

    @Test
    public void theListLeavesOutAWallpaperWhoseGroupReachedItsPvLimitAfterAnUngroupedOne() throws Exception {
        storeSources("[{\"requestSource\":\"p\",\"enabled\":1}]", "{\"p\":1}");
        // as the config fetch stores a pv-limited source's rules, and the interval answer its switch
        LockScreenSettings.getDataBox().putString("source_type", "{\"p\":1}");
        LockScreenSettings.getDataBox().putBoolean("mgz_temp_block_display_source", false);
        // ungrouped has no group. shownEnough's group allows 1 view and it has already had 1.
        // open's group allows 5 views and it has had none.
        OnlineWp ungrouped = wp("p", "ungrouped");
        OnlineWp shownEnough = wp("p", "shownEnough");
        shownEnough.groupId = "full";
        shownEnough.groupMaxPv = 1;
        shownEnough.showPv = 1;
        shownEnough.lastShowTime = System.currentTimeMillis();
        OnlineWp open = wp("p", "open");
        open.groupId = "open";
        open.groupMaxPv = 5;
        // All three get sourceType 1, matching the source_type entry stored for p.
        for (OnlineWp wp : List.of(ungrouped, shownEnough, open)) {
            wp.sourceType = 1;
        }
        store("p", ungrouped, shownEnough, open);

        List<String> shown = new ArrayList<>();
        queryOnlineWps(connectedDataClient(RuntimeEnvironment.getApplication())).forEach(wp -> shown.add(wp.getId()));
        // Only checks that open is present and shownEnough absent, with the list text as the
        // failure message; the test asserts nothing about ungrouped.
        assertTrue(shown.toString(), shown.contains("open") && !shown.contains("shownEnough"));
    }
}
