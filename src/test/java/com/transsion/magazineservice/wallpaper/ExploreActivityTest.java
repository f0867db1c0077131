/*
 * Opens ExploreActivity with a URL and wallpaper extras, under a caller package that CallerHost
 * sets as referrer. Each test checks whether the page's WebView loads the URL or the activity
 * finishes. The cases cover the caller (system UI, the app itself, another package), the URL's
 * scheme in any case and after leading blanks, the privacy panel shown before consent, and a link
 * held back until the keyguard unlocks.
 */
package com.transsion.magazineservice.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.transsion.magazineservice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowKeyguardManager;

import app.databox.DataBoxFactory;
import app.utils.LockScreenSettings;
import app.utils2.AppUtils;

/**
 * The article page as the system UI (or the app itself) opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExploreActivityTest {

    private static final String SYSTEM_UI = "com.android.systemui";
    private static final String ARTICLE = "https://news.example/story";

    private Application app;
    /**
     * Registered in setUp and unregistered in tearDown, so its referrer writes never reach
     * activities started by another test.
     */
    private final CallerHost host = new CallerHost();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        app.registerActivityLifecycleCallbacks(host);
        // Consent is given by default, so pages load unless a test withdraws it.
        LockScreenSettings.setPrivacyAgreed(true);
    }

    @After
    public void tearDown() {
        app.unregisterActivityLifecycleCallbacks(host);
    }

    private ExploreActivity open(String from, String url) {
        // Must come before the build: CallerHost writes the referrer in the pre-create callback.
        host.setCaller(from);
        Intent intent = new Intent().putExtra("webUrl", url).putExtra("wpId", "wp1")
                .putExtra("wpSource", "src").putExtra("position", "0");
        ExploreActivity activity = Robolectric.buildActivity(ExploreActivity.class, intent).setup().get();
        // Runs any work the activity posted while starting, so a load or a finish has happened
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebView webView(ExploreActivity activity) {
        FrameLayout container = activity.findViewById(R.id.fl_webview);
        // The WebView is taken as the container's first child; the cast fails if another view is
        // there.
        return (WebView) container.getChildAt(0);
    }

    private static String loadedUrl(ExploreActivity activity) {
        // Null when the WebView has loaded nothing.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    @Test
    public void loadsTheArticleOnlyForTheSystemUiOrTheAppAndWebSchemes() {
        ExploreActivity fromSystemUi = open(SYSTEM_UI, ARTICLE);
        assertFalse(fromSystemUi.isFinishing());
        // Only the prefix is checked, which allows the loaded URL to carry more after the article.
        assertTrue(loadedUrl(fromSystemUi), loadedUrl(fromSystemUi).startsWith(ARTICLE));

        ExploreActivity fromApp = open("com.transsion.magazineservice", ARTICLE);
        assertTrue(loadedUrl(fromApp).startsWith(ARTICLE));

        // Any package other than the system UI or the app itself makes the activity finish without
        // loading.
        ExploreActivity fromOther = open("com.other.app", ARTICLE);
        assertTrue(fromOther.isFinishing());
        assertNull(loadedUrl(fromOther));

        ExploreActivity script = open(SYSTEM_UI, "javascript:alert(1)");
        assertTrue(script.isFinishing());
        assertNull(loadedUrl(script));

        ExploreActivity file = open(SYSTEM_UI, "file:///data/data/com.transsion.magazineservice/shared_prefs/x.xml");
        assertTrue(file.isFinishing());
        assertNull(loadedUrl(file));
    }

    @Test
    public void acceptingThePrivacyPanelTurnsTheMagazineOnAndLoads() {
        // Consent, app-opened, carousel and ribbon all start off, so the accept click must be what
        // turns each of them on.
        LockScreenSettings.setPrivacyAgreed(false);
        LockScreenSettings.setAppOpened(false);
        DataBoxFactory.getDataBox(app).putBoolean("mgz_lockscreen_carousel_enabled", false);
        DataBoxFactory.getDataBox(app).putInt("lockscreen_ribbon_status", 0);

        ExploreActivity activity = open(SYSTEM_UI, ARTICLE);
        View panel = activity.findViewById(R.id.include_privacy_agree);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNull("nothing loads before consent", loadedUrl(activity));

        // Accepting stores consent and opens the magazine; after the looper runs, the article
        // loads and the panel hides.
        panel.findViewById(R.id.tv_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(LockScreenSettings.getDataBox().getBoolean("is_agree_privacy"));
        assertTrue(LockScreenSettings.isAppOpened());
        assertTrue(DataBoxFactory.getDataBox(app).getBoolean("mgz_lockscreen_carousel_enabled"));
        assertEquals(1, DataBoxFactory.getDataBox(app).getInt("lockscreen_ribbon_status"));
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(loadedUrl(activity).startsWith(ARTICLE));
    }

    @Test
    public void linkToAnAppHostLoadsOnlyAfterTheKeyguardIsUnlocked() {
        ExploreActivity activity = open(SYSTEM_UI, ARTICLE);
        ShadowKeyguardManager keyguard = shadowOf(app.getSystemService(KeyguardManager.class));
        keyguard.setKeyguardLocked(true);
        WebView webView = webView(activity);
        String link = "https://www.youtube.com/watch?v=1";

        // A true return means the activity handles the link itself instead of the WebView loading
        // it.
        assertTrue("the web view must not load the link itself",
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        shadowOf(Looper.getMainLooper()).idle();
        // While the keyguard is locked, the WebView stays on the article.
        assertTrue(loadedUrl(activity), loadedUrl(activity).startsWith(ARTICLE));

        // Once unlocked and after the looper runs, the held link is what the WebView loads.
        keyguard.setKeyguardLocked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link, loadedUrl(activity));
    }

    /**
     * The web view reads a URL's scheme whatever its case and past leading blanks, so neither
     * may carry a script or a local file past the scheme check.
     */
    @Test
    public void schemeCheckIgnoresCaseAndLeadingBlanks() {
        // Upper and mixed case schemes, and a leading space or tab, must each make the activity
        // finish with nothing loaded.
        for (String url : new String[]{"JavaScript:alert(1)", " javascript:alert(1)",
                "FILE:///data/data/com.transsion.magazineservice/shared_prefs/x.xml", "\tfile:///sdcard/x.html"}) {
            ExploreActivity activity = open(SYSTEM_UI, url);
            assertTrue(url, activity.isFinishing());
            assertNull(url, loadedUrl(activity));
        }
    }
}
