/*
 * Stores two enabled sources with the map {"a":2,"b":1}, three wallpapers for a and two for b,
 * then reads the list back through a connected DataClient. The expected order matches taking two
 * from a, then one from b, in turn: a1 a2 | b1 | a3 (the last of a) | b2.
 */
package com.transsion.magazineservice.service;

import static com.transsion.magazineservice.service.ServiceTests.connectedDataClient;
import static com.transsion.magazineservice.service.ServiceTests.ids;
import static com.transsion.magazineservice.service.ServiceTests.queryOnlineWps;
import static com.transsion.magazineservice.service.ServiceTests.store;
import static com.transsion.magazineservice.service.ServiceTests.storeSources;
import static com.transsion.magazineservice.service.ServiceTests.wp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * what 10010: the system UI's DataClient asks the app's real MagazineService for the online
 * wallpapers and reads the list through the FileProvider URI of the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineServiceTest {

    @Test
    public void systemUiGetsTheStoredWallpapersInTurnBySource() throws Exception {
        storeSources("[{\"requestSource\":\"a\",\"enabled\":1},{\"requestSource\":\"b\",\"enabled\":1}]",
                "{\"a\":2,\"b\":1}");
        store("a", wp("a", "a1"), wp("a", "a2"), wp("a", "a3"));
        store("b", wp("b", "b1"), wp("b", "b2"));

        // The reply goes through the app's real MagazineService, not through the store directly.
        List<OnlineWp> wps = queryOnlineWps(connectedDataClient(RuntimeEnvironment.getApplication()));

        assertEquals("[a1, a2, b1, a3, b2]", ids(wps));
        // The stored file path comes back as a content URI under source/a/img/; the message shows
        // it on failure.
        assertTrue(wps.get(0).wallpaperPath, wps.get(0).wallpaperPath
                .startsWith("content://com.transsion.magazineservice.fileprovider/source/a/img/"));
    }
}
