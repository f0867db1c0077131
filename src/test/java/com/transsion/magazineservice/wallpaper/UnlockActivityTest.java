/*
 * Checks in two steps how a ribbon tap reaches content. First,
 * IntentUtil.startWebActivityFromSysUi is called straight from the application, and the next
 * started activity shows which screen it chose. Then UnlockActivity is built with the extras that
 * first step hands it, and the intent it starts is inspected. installNewsApp and installBrowser
 * fill the package manager shadow first, so deep-link resolution and the Custom Tabs service
 * lookup have something to find.
 */
package com.transsion.magazineservice.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.magazine.IntentUtil;
import app.utils.LockScreenSettings;
import app.utils2.AppUtils;

/**
 * The hand-off of a ribbon tap from the system UI: IntentUtil picks the screen, and UnlockActivity
 * unlocks and passes the article on to an app, a trusted web activity or the article page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UnlockActivityTest {

    /**
     * The article address: ribbonData sends it as magazine_url and unlockIntent sends it as
     * webUrl, and the started intents are compared against it.
     */
    private static final String ARTICLE = "https://news.example/story";
    /**
     * Its scheme, newsapp, is the only one installNewsApp's filter accepts, so this link resolves
     * to the reader activity.
     */
    private static final String DEEP_LINK = "newsapp://story/42";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        LockScreenSettings.setPrivacyAgreed(true);
    }

    /**
     * An installed app that opens the deep link.
     */
    private void installNewsApp() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName reader = new ComponentName("com.news.reader", "com.news.reader.StoryActivity");
        // The shadow must know the component before a filter can be attached to it.
        pm.addActivityIfNotPresent(reader);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        // The filter takes action VIEW with the DEFAULT and BROWSABLE categories, and only URIs
        // with the newsapp scheme, such as DEEP_LINK.
        filter.addDataScheme("newsapp");
        pm.addIntentFilterForActivity(reader, filter);
    }

    /**
     * A browser that also serves Custom Tabs, which a trusted web activity needs.
     */
    private void installBrowser() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("com.browser", "com.browser.Main");
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, filter);
        // The browser activity alone only answers https views, so a service ResolveInfo is
        // registered for the Custom Tabs service action; a query for that action then returns
        // com.browser.
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new android.content.pm.ServiceInfo();
        service.serviceInfo.packageName = "com.browser";
        service.serviceInfo.name = "com.browser.CustomTabs";
        pm.addResolveInfoForIntent(new Intent("android.support.customtabs.action.CustomTabsService"), service);
    }

    /**
     * Builds the bundle for a ribbon tap. The varargs become the deepLinks list, so a call with no
     * arguments puts an empty list under the key rather than leaving it out.
     */
    private static Bundle ribbonData(String... deepLinks) {
        Bundle data = new Bundle();
        data.putString("magazine_id", "wp1");
        data.putString("source", "src");
        data.putString("magazine_url", ARTICLE);
        data.putStringArrayList("deepLinks", new ArrayList<>(List.of(deepLinks)));
        return data;
    }

    @Test
    public void ribbonTapOpensUnlockOrTheArticlePage() {
        installNewsApp();

        // No deep links and twa false: the tap goes straight to ExploreActivity with the article
        // as webUrl, with no unlock step.
        IntentUtil.startWebActivityFromSysUi(app, ribbonData(), 0, false);
        // getNextStartedActivity removes the intent it returns, so each assertion below reads the
        // intent started by the call just above it.
        Intent plain = shadowOf(app).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals(ARTICLE, plain.getStringExtra("webUrl"));

        // One resolvable deep link: UnlockActivity is started instead, carrying the list
        // unchanged.
        IntentUtil.startWebActivityFromSysUi(app, ribbonData(DEEP_LINK), 0, false);
        Intent withApp = shadowOf(app).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), withApp.getComponent().getClassName());
        assertEquals(List.of(DEEP_LINK), withApp.getStringArrayListExtra("deepLinks"));

        // twa true without deep links also goes through UnlockActivity, with the twa flag carried
        // over.
        IntentUtil.startWebActivityFromSysUi(app, ribbonData(), 0, true);
        Intent twa = shadowOf(app).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), twa.getComponent().getClassName());
        assertTrue(twa.getBooleanExtra("twa", false));
    }

    /**
     * Builds the extras the routing above gives UnlockActivity: webUrl, twa and deepLinks.
     */
    private static Intent unlockIntent(boolean twa, String... deepLinks) {
        return new Intent().putExtra("webUrl", ARTICLE).putExtra("twa", twa)
                .putStringArrayListExtra("deepLinks", new ArrayList<>(List.of(deepLinks)));
    }

    @Test
    public void unlockHandsTheArticleOnThenCloses() {
        installNewsApp();
        installBrowser();

        // setup() drives create, start and resume, so the hand-off has already happened and its
        // intent is queued when get() returns.
        UnlockActivity toApp = Robolectric.buildActivity(UnlockActivity.class, unlockIntent(false, DEEP_LINK)).setup().get();
        Intent app1 = shadowOf(toApp).getNextStartedActivity();
        assertEquals(Uri.parse(DEEP_LINK), app1.getData());
        // Advancing the main looper by one second runs the delayed finish that the next assertion
        // expects.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue("closes a second later", toApp.isFinishing());

        // With twa set and no deep link, the started intent is a VIEW of the article that carries
        // a Custom Tabs session extra.
        UnlockActivity toTwa = Robolectric.buildActivity(UnlockActivity.class, unlockIntent(true)).setup().get();
        Intent tab = shadowOf(toTwa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse(ARTICLE), tab.getData());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        // Neither a deep link nor twa: it falls back to ExploreActivity, and the check runs
        // without idling the looper, when the activity is not finishing.
        UnlockActivity toPage = Robolectric.buildActivity(UnlockActivity.class, unlockIntent(false)).setup().get();
        Intent page = shadowOf(toPage).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(ExploreActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ARTICLE, page.getStringExtra("webUrl"));
        assertFalse(toPage.isFinishing());
    }
}
