/*
 * Seeds one enabled source with a single article-type wallpaper and starts the lock-screen host on
 * a plain activity. It turns the screen off so the wallpaper becomes the shown one, then clicks
 * the ribbon's event view and reads the intent the activity started.
 */
package magazine;

import static com.transsion.magazineservice.service.ServiceTests.store;
import static com.transsion.magazineservice.service.ServiceTests.storeSources;
import static com.transsion.magazineservice.service.ServiceTests.wp;
import static magazine.LockScreenTests.screenOff;
import static magazine.LockScreenTests.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.lockscreen.RibbonUtil;
import example.SystemUiHost;

/**
 * A tap on the ribbon of the shown wallpaper opens its article screen (IntentUtil) with the
 * extras the article screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleClickTest {

    @Test
    public void aTapOnTheRibbonOpensTheShownWallpapersArticle() throws Exception {
        storeSources("[{\"requestSource\":\"a\",\"enabled\":1}]", "{\"a\":1}");
        OnlineWp article = wp("a", "a1");
        // These fields are what the started intent is checked against: magazine_url comes back as
        // webUrl and groupId as groupId.
        article.type = 1;
        article.content = "What the picture shows";
        article.magazine_url = "https://news.example/a1.html";
        article.groupId = "g1";
        store("a", article);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemUiHost host = startHost(activity);
        // screenOff returns the shown wallpaper's file name, so a1 is on screen before the tap.
        assertEquals("a1.png", screenOff(host));

        // The event view is looked up in the activity's decor view, where the host placed the
        // lock-screen layer.
        RibbonUtil.findRibbonEventView(activity.getWindow().getDecorView()).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.transsion.magazineservice.wallpaper.ExploreActivity", started.getComponent().getClassName());
        assertEquals("https://news.example/a1.html", started.getStringExtra("webUrl"));
        assertEquals("a1", started.getStringExtra("wpId"));
        assertEquals("g1", started.getStringExtra("groupId"));
        assertEquals("a", started.getStringExtra("wpSource"));
        // position comes back as a string, "0" for the only wallpaper; fromApp is read with a
        // default of true, so false means the extra was set.
        assertEquals("0", started.getStringExtra("position"));
        assertFalse(started.getBooleanExtra("fromApp", true));
        host.stop();
    }
}
