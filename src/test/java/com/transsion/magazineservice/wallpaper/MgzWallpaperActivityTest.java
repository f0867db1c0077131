package com.transsion.magazineservice.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.jsonMapping.bean.MappingConfigBean;
import com.transsion.jsonMapping.bean.SourceKey;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.creative.CreativeStore;
import com.transsion.magazineservice.creative.OnlineSyncUtil;
import com.transsion.magazineservice.creative.toolbox.ToolboxUtil;
import com.transsion.magazineservice.settings.MgzSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.cover.CoverViewHolder;
import app.mainlist.adapter.WallpaperListAdapter;
import app.utils.LockScreenSettings;
import app.utils2.AppUtils;

/**
 * The magazine wallpaper screen, started as the launcher starts it, over wallpapers stored the
 * way the online sync stores them (CreativeStore.addWallpapers for a configured source).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MgzWallpaperActivityTest {

    private static final String SOURCE = "mgz_test_source";
    /**
     * The store outlives a test, so each test stores covers of its own.
     */
    private static int run;

    private Context context;
    private final List<OnlineWp> stored = new ArrayList<>();
    /**
     * The store keeps its listeners weakly.
     */
    private CreativeStore.Callback2 storeListener;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppUtils.init(context);
        LockScreenSettings.setPrivacyAgreed(true);
        LockScreenSettings.setAppOpened(true);
        LockScreenSettings.getDataBox().putBoolean("has_shown_article_tips", true);
        OnlineSyncUtil.getMappingCenter().getMappingConfigMap().put(new SourceKey(SOURCE), new MappingConfigBean());

        File dir = new File(context.getFilesDir(), "covers");
        dir.mkdirs();
        stored.clear();
        run++;
        for (int i = 1; i <= 3; i++) {
            File image = new File(dir, "cover" + run + "_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            OnlineWp wp = new OnlineWp();
            wp.magazine_id = "wp" + run + "_" + i;
            wp.source = SOURCE;
            wp.type = OnlineWp.WALLPAPER_TYPE_ONLINE;
            wp.wallpaperPath = image.getAbsolutePath();
            wp.magazine_url = "https://news.example/story" + i;
            wp.magazine_url_original = wp.magazine_url;
            wp.caption = "Story " + i;
            wp.author = "Author " + i;
            wp.content = "What cover " + i + " shows.";
            wp.destroyTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7);
            stored.add(wp);
        }
        // The store's first load from disk is finished first, as it is long before a sync.
        CreativeStore.getInstance().getStats();
        CountDownLatch saved = new CountDownLatch(1);
        storeListener = saved::countDown;
        CreativeStore.getInstance().addListener(storeListener);
        CreativeStore.getInstance().addWallpapers(new ArrayList<>(stored), SOURCE);
        // the store works on the main thread
        for (int i = 0; i < 100 && saved.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            saved.await(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("the store takes the wallpapers", saved.getCount() == 0);
    }

    private ActivityController<MgzWallpaperActivity> open() {
        ActivityController<MgzWallpaperActivity> controller = Robolectric.buildActivity(MgzWallpaperActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static WallpaperListAdapter adapterOf(MgzWallpaperActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return (WallpaperListAdapter) list.getAdapter();
    }

    private static CoverViewHolder frontCover(MgzWallpaperActivity activity) {
        List<CoverViewHolder> holders = adapterOf(activity).getAttachedHolders();
        assertFalse("a cover is on screen", holders.isEmpty());
        return holders.get(0);
    }

    @Test
    public void opensOnTheStoredWallpapers() {
        MgzWallpaperActivity activity = open().get();

        WallpaperListAdapter adapter = adapterOf(activity);
        List<String> ids = new ArrayList<>();
        adapter.getList().forEach(wp -> ids.add(wp.getId()));
        assertTrue(ids.toString(), ids.containsAll(stored.stream().map(OnlineWp::getId).collect(Collectors.toList())));
        CoverViewHolder cover = frontCover(activity);
        TextView caption = cover.itemView.findViewById(R.id.cover_caption);
        assertEquals(((OnlineWp) cover.wallpaper).getCaption(), caption.getText().toString());
        assertNotNull("the cover image is shown", cover.coverView.getDrawable());
    }

    @Test
    public void tapOnCoverTogglesTheChrome() {
        MgzWallpaperActivity activity = open().get();
        View topBar = activity.findViewById(R.id.top_bar);
        CoverViewHolder cover = frontCover(activity);

        cover.coverView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0f, topBar.getAlpha(), 0.01f);

        cover.coverView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1f, topBar.getAlpha(), 0.01f);
    }

    @Test
    public void scrollOverSeveralPagesAtOnceLandsOnThePageThatFarOn() {
        MgzWallpaperActivity activity = open().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        int width = list.getWidth();
        int count = list.getAdapter().getItemCount();
        int start = list.getChildAdapterPosition(list.getChildAt(0));

        // two pages and a bit in one step, as a fling across pages moves; with three covers
        // two pages on is a different cover
        list.scrollBy(2 * width + 100, 0);

        View first = list.getChildAt(0);
        assertNotNull("a page is on screen", first);
        assertEquals((start + 2) % count, list.getChildAdapterPosition(first));
        assertEquals(-100, first.getLeft());
    }

    @Test
    public void likeAndHideThroughThePopup() throws Exception {
        MgzWallpaperActivity activity = open().get();
        CoverViewHolder cover = frontCover(activity);
        String id = cover.wallpaper.getId();
        int before = adapterOf(activity).getItemSize();

        cover.settingView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.like).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(isLiked(id));
        assertTrue(cover.wallpaper.tmpLikeState);

        cover.settingView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.hide).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(before - 1, adapterOf(activity).getItemSize());
        assertFalse(adapterOf(activity).getList().stream().anyMatch(wp -> id.equals(wp.getId())));
    }

    @Test
    public void secondLikeTapWhileTheIconSwitchesKeepsTheLike() throws Exception {
        MgzWallpaperActivity activity = open().get();
        CoverViewHolder cover = frontCover(activity);
        String id = cover.wallpaper.getId();
        cover.settingView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // frames come only as the clock moves on, so the 350 ms icon switch runs for 100 ms here
        ShadowChoreographer.setPaused(true);

        View like = activity.findViewById(R.id.like);
        like.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        like.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        CountDownLatch saved = new CountDownLatch(1);
        WallpaperExecutors.SAVE_EXECUTOR.execute(saved::countDown);
        assertTrue(saved.await(5, TimeUnit.SECONDS));
        assertTrue("the like is kept", ToolboxUtil.loadLikeIds().getOrDefault(SOURCE, Set.of()).contains(id));
        assertTrue(cover.wallpaper.tmpLikeState);
    }

    /**
     * Like state reaches the saved like ids on the store's worker thread.
     */
    private static boolean isLiked(String id) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Set<String> ids = ToolboxUtil.loadLikeIds().get(SOURCE);
            if (ids != null && ids.contains(id)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void readMoreOpensTheArticle() {
        MgzWallpaperActivity activity = open().get();
        CoverViewHolder cover = frontCover(activity);
        OnlineWp wp = (OnlineWp) cover.wallpaper;

        cover.actionView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(wp.getMagazine_url(), started.getStringExtra("webUrl"));
        assertEquals(wp.getId(), started.getStringExtra("wpId"));
        assertEquals(SOURCE, started.getStringExtra("wpSource"));
        assertEquals("1", started.getStringExtra("position"));
        assertTrue(started.getBooleanExtra("fromApp", false));
    }

    @Test
    public void readMoreOfAPageWithoutColourHasTheDefaultTint() {
        MgzWallpaperActivity activity = open().get();
        WallpaperListAdapter adapter = adapterOf(activity);
        CoverViewHolder cover = frontCover(activity);
        ColorStateList defaultTint = cover.actionView.getBackgroundTintList();
        int plain = adapter.getList().indexOf(cover.wallpaper);
        int coloured = (plain + 1) % adapter.getItemCount();
        ((OnlineWp) adapter.getList().get(coloured)).setCtaRgb("#FF5722");

        adapter.bindViewHolder(cover, coloured);
        assertEquals(0xFFFF5722, cover.actionView.getBackgroundTintList().getDefaultColor());
        adapter.bindViewHolder(cover, plain);

        assertEquals(defaultTint, cover.actionView.getBackgroundTintList());
    }

    @Test
    public void settingsIconOpensSettings() {
        MgzWallpaperActivity activity = open().get();

        activity.findViewById(R.id.sp_setting).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MgzSettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("MgzWallpaperActivity", started.getStringExtra("from"));
    }

    @Test
    public void tapOnTheUpperPartOfTheSettingsIconOpensSettings() {
        MgzWallpaperActivity activity = open().get();
        View setting = activity.findViewById(R.id.sp_setting);
        int[] screen = new int[2];
        activity.findViewById(R.id.main_layout).getLocationInWindow(screen);
        int[] icon = new int[2];
        setting.getLocationInWindow(icon);
        float density = activity.getResources().getDisplayMetrics().density;
        float x = icon[0] + setting.getWidth() / 2f;
        // 42 dp from the top of the screen, in the icon's upper part
        float y = screen[1] + 42 * density;
        assertTrue("the tap is on the icon", y > icon[1] && y < icon[1] + setting.getHeight());

        View decor = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("settings start", started);
        assertEquals(MgzSettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void welcomePageAcceptTurnsTheMagazineOn() {
        LockScreenSettings.setPrivacyAgreed(false);
        LockScreenSettings.setAppOpened(false);
        MgzWallpaperActivity activity = open().get();
        View welcome = activity.findViewById(R.id.fragment_privacy);
        assertEquals(View.VISIBLE, welcome.getVisibility());

        welcome.findViewById(R.id.tv_agree).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertTrue(LockScreenSettings.isPrivacyAgreed());
        assertTrue(LockScreenSettings.isAppOpened());
        assertEquals(View.GONE, welcome.getVisibility());
    }
}
