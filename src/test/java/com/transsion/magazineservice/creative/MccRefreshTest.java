package com.transsion.magazineservice.creative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.Set;

import app.utils.LockScreenSettings;

/**
 * An MCC change forces a refresh: FocusConfigMgr hears of the default data subscription change,
 * sees another subscriber (MCC 460 to 234) and has the config and every source's feed fetched
 * again, though the last sync is within the sources' expireTime.
 */
@RunWith(RobolectricTestRunner.class)
public class MccRefreshTest extends SyncJobBase {

    private static final String CONFIG = "/adAggreg/lockscreen/api/source/v3";

    @Test
    public void mccChangeFetchesConfigAndFeedsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSubscriberId("460011234567890");
        // the first sync; FocusConfigMgr notes the subscriber 5 s after start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> storedIds().containsAll(Set.of("g1", "g2", "d1", "d2"))
                && "460011234567890".equals(LockScreenSettings.getDataBox().getString("mgz_mark_mcc_changed")));
        int configs = requests(CONFIG).size();
        int dailyFeeds = requests("/feed/daily").size();
        int galleryFeeds = requests("/feed/gallery").size();

        telephony.setSubscriberId("234151234567890");
        app.sendBroadcast(new Intent("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED"));

        await(() -> requests(CONFIG).size() > configs
                && requests("/feed/daily").size() > dailyFeeds && requests("/feed/gallery").size() > galleryFeeds);
    }
}
