package com.transsion.magazineservice.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.transsion.lockscreen.common.bean.WebPagerItem;
import com.transsion.magazineservice.R;
import com.transsion.widgetslib.widget.tablayout.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.utils.LockScreenSettings;
import app.utils2.AppUtils;

/**
 * Articles in tabs, as the unlock screen hands them over from the system UI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExploreMultiTabsActivityTest {

    private Application app;
    private final CallerHost host = new CallerHost();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        app.registerActivityLifecycleCallbacks(host);
        host.setCaller("com.android.systemui");
        LockScreenSettings.setPrivacyAgreed(true);
    }

    @After
    public void tearDown() {
        app.unregisterActivityLifecycleCallbacks(host);
    }

    private static WebPagerItem item(int i) {
        return new WebPagerItem().setWpId("wp" + i).setWpSource("src").setTabTitle("Tab " + i)
                .setWebUrl("https://news.example/tab" + i).setIsFromApp(false);
    }

    /** Three articles, opened at the given one. */
    private static Intent threeTabsAt(int position) {
        ArrayList<WebPagerItem> items = new ArrayList<>(List.of(item(0), item(1), item(2)));
        return new Intent().putParcelableArrayListExtra("webPagerItemList", items)
                .putExtra("webPagerItemPosition", position);
    }

    @Test
    public void showsATabForEachArticleAndLoadsTheEntryOne() {
        Intent intent = threeTabsAt(1);

        ExploreMultiTabsActivity activity = Robolectric.buildActivity(ExploreMultiTabsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertFalse(activity.isFinishing());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_text);
            assertEquals("Tab " + i, title.getText().toString());
        }
        assertTrue(tabs.getTabAt(1).isSelected());

        ViewPager2 pager = activity.findViewById(R.id.web_pager);
        assertEquals(1, pager.getCurrentItem());
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(1);
        FrameLayout container = page.itemView.findViewById(R.id.fl_webview);
        WebView webView = (WebView) container.getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://news.example/tab1"));
    }

    @Test
    public void aTabTheUserPicksStaysSelectedAcrossLaterLayouts() {
        Intent intent = threeTabsAt(1);
        ActivityController<ExploreMultiTabsActivity> controller =
                Robolectric.buildActivity(ExploreMultiTabsActivity.class, intent).create();
        TabLayout tabs = controller.get().findViewById(R.id.tab_layout);
        // the user taps tab 2 as soon as the tabs first show
        tabs.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                tabs.removeOnLayoutChangeListener(this);
                tabs.post(() -> tabs.getTabAt(2).getCustomView().performClick());
            }
        });
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        // a later layout pass
        tabs.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertTrue("the picked tab stays selected", tabs.getTabAt(2).isSelected());
        assertEquals(2, ((ViewPager2) controller.get().findViewById(R.id.web_pager)).getCurrentItem());
    }

    @Test
    public void aNewIntentSelectsItsEntryTab() {
        Intent first = threeTabsAt(1);
        ActivityController<ExploreMultiTabsActivity> controller =
                Robolectric.buildActivity(ExploreMultiTabsActivity.class, first).setup();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        controller.newIntent(new Intent(first).putExtra("webPagerItemPosition", 2));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        TabLayout tabs = controller.get().findViewById(R.id.tab_layout);
        assertTrue("the new entry tab is selected", tabs.getTabAt(2).isSelected());
        assertEquals(2, ((ViewPager2) controller.get().findViewById(R.id.web_pager)).getCurrentItem());
    }
}
