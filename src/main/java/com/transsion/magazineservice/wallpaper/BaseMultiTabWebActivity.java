/*
 * Shows a list of web pages taken from the launching intent in a ViewPager2, paired with a tab
 * bar, one tab per page. onCreate and onNewIntent read the items and the entry index, finish when
 * there is no current item or its URL is not allowed, and otherwise report an entry event.
 * updateTabsAndPager then loads the adapter, builds the tabs and moves to the entry tab. Tab
 * selection and page selection drive each other: a selected tab moves the pager with the page
 * transformer suppressed, and a selected page selects its tab. The items list and itemPosition are
 * shared state read through currentPosition, and onStop reports an exit event for the same item.
 */
package com.transsion.magazineservice.wallpaper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.PathInterpolator;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.aod.WebViewUtil;
import app.log.DebugLog;
import app.util.FakeToast;

import com.transsion.brandstyle.BaseThemeActivity;
import com.transsion.lockscreen.common.bean.WebPagerItem;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.wallpaper.view.ExploreTabView;
import com.transsion.magazineservice.wallpaper.view.ScreenStateLayoutView;
import com.transsion.widgetslib.widget.tablayout.TabLayout;

import device.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import webpager.WebPagerAdapter;

/**
 * Explore detail activity that shows web pages in a ViewPager2 with a tab bar.
 */
public class BaseMultiTabWebActivity extends BaseThemeActivity {

    private ScreenStateLayoutView screenStateLayout;
    private TabLayout tabLayout;
    private View tabDivider;
    private ViewPager2 pager;
    private WebPagerAdapter pagerAdapter;
    /**
     * One instance is shared by the pager and the tab handler: onTabSelectionChanged suppresses it
     * for tab-driven jumps, and the page callback turns it back on when scrolling goes idle.
     */
    private final DimPageTransformer pageTransformer = new DimPageTransformer();
    private static final String TAG = "BaseMultiTabWebActivityTag";
    private static final String EXTRA_ITEMS = "webPagerItemList";
    /**
     * Set when the guide animation starts and not cleared again in this class, so the guide plays
     * at most once per activity; ScrollToTabListener reads it to detach itself.
     */
    boolean guidePlayed = false;
    private ValueAnimator animator;
    /**
     * True only after onCreate or onNewIntent found an allowed current item; isActive combines it
     * with the finishing and destroyed checks.
     */
    private boolean ready = false;
    private final List<WebPagerItem> items = new ArrayList<>();
    /**
     * Entry index from the intent, reset to 0 when out of range; currentPosition checks it again
     * against items.
     */
    private int itemPosition = 0;
    private String entryEventId = "";

    /**
     * Slides the tab layout's first child view from a dimension-resource offset back to 0 over 600
     * ms. It returns early if the guide already played or the layout has no children.
     */
    final void startTabEntryGuideAnimation(TabLayout tabLayout) {
        if (guidePlayed) {
            DebugLog.debug(TAG, "startTabEntryGuideAnimation guide animation has played");
            return;
        }
        if (tabLayout.getChildCount() == 0) {
            DebugLog.debug(TAG, "startTabEntryGuideAnimation tab layout has no child");
            return;
        }
        guidePlayed = true;
        if (animator != null) {
            animator.cancel();
        }
        View firstTab = tabLayout.getChildAt(0);
        float startX = getResources().getDimension(R.dimen.explore_tab_guide_anim_displacement);
        // The offset is applied before start so the first drawn frame already shows the tab
        // displaced.
        firstTab.setTranslationX(startX);
        animator = ValueAnimator.ofFloat(startX, 0f);
        animator.setDuration(600L);
        animator.setInterpolator(new PathInterpolator(0f, 0f, 0.58f, 1f));
        animator.addUpdateListener(animation -> firstTab.setTranslationX((float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // onAnimationEnd also runs after cancel(), so a cancelled guide still leaves the
                // tab at rest and clears the field.
                firstTab.setTranslationX(0f);
                BaseMultiTabWebActivity.this.animator = null;
            }
        });
        animator.start();
    }

    /**
     * Rebuilds every tab from items in list order, so tab index equals pager page index, which
     * onTabSelectionChanged and onPageSelected rely on. Each tab view gets padding based on the
     * item count and its own index.
     */
    private void populateTabs() {
        if (tabLayout != null) {
            tabLayout.removeAllTabs();
            for (int i = 0; i < items.size(); i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                ExploreTabView tabView = new ExploreTabView(this);
                tabView.updatePadding(items.size(), i);
                tabView.bind(items.get(i));
                tab.setCustomView(tabView);
                tabLayout.addTab(tab);
            }
            tabLayout.setVisibility(View.VISIBLE);
        }

        if (tabDivider != null) {
            tabDivider.setVisibility(View.VISIBLE);
        }
    }

    private void setItemsFromIntent(Intent intent) {
        // Clearing first means an intent without items leaves the list empty, and getCurrentItem
        // then returns null.
        items.clear();
        items.addAll(parseIntentItems(intent));
    }

    /**
     * Only a selection that differs from the current page moves the pager. A page selected by
     * swiping selects its tab, which lands here with equal indices and does not move the pager
     * again, so the two callbacks do not loop. The adapter hears about both selection and
     * unselection.
     */
    private void onTabSelectionChanged(TabLayout.Tab tab, boolean selected) {
        if (pager == null) return;
        int currentItem = pager.getCurrentItem();
        int tabPosition = tab.getPosition();
        if (selected && currentItem != tabPosition) {
            // Suppressing the transformer lets a jump across several pages run without the slide
            // and dim effect; the idle scroll state turns it back on.
            pageTransformer.setSuppressed(true);
            pager.setCurrentItem(tabPosition, true);
        }
        pagerAdapter.setPageSelected(tabPosition, selected);
        View tabCustomView = tab.getCustomView();
        if (tabCustomView instanceof ExploreTabView) {
            tabCustomView.setSelected(selected);
        }
    }

    private void initView() {
        screenStateLayout = findViewById(R.id.explore_layout);
        tabLayout = findViewById(R.id.tab_layout);
        tabDivider = findViewById(R.id.tab_divider);
        pager = findViewById(R.id.web_pager);
        setupPager();
        tabLayout.setPadding(0, DeviceUtils.getStatusBarHeight(this), 0, 0);
        pager.setPadding(0, 0, 0, DeviceUtils.getNavigationBarHeight(this));
    }

    /**
     * Returns null for an empty list, otherwise the item at the clamped position: with 3 items and
     * itemPosition 5 it returns items.get(0).
     */
    private WebPagerItem getCurrentItem() {
        if (!items.isEmpty()) {
            return items.get(currentPosition());
        }
        return null;
    }

    /**
     * Sets itemPosition as a side effect. Any exception while reading the extras is logged and
     * yields an empty list, and itemPosition then keeps its previous value.
     */
    private List<WebPagerItem> parseIntentItems(Intent intent) {
        List<WebPagerItem> pagerItems = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From TIRAMISU on, the typed overload is used; the untyped one is deprecated
                // there.
                pagerItems = intent.getParcelableArrayListExtra(EXTRA_ITEMS, WebPagerItem.class);
            } else {
                pagerItems = intent.getParcelableArrayListExtra(EXTRA_ITEMS);
            }
            int position = intent.getIntExtra("webPagerItemPosition", 0);
            // Example: position 4 with 3 items fails the size check, so itemPosition becomes 0; a
            // null or empty list also gives 0.
            boolean positionValid = pagerItems != null && !pagerItems.isEmpty() && position >= 0 && pagerItems.size() > position;
            itemPosition = positionValid ? position : 0;
            DebugLog.debug(TAG, "getIntentData:" + pagerItems);
        } catch (Exception e) {
            DebugLog.error(TAG, "getIntentData: " + e);
        }

        return (pagerItems != null) ? pagerItems : new ArrayList<>();
    }

    private int currentPosition() {
        return (!items.isEmpty() && itemPosition >= 0 && itemPosition < items.size()) ? itemPosition : 0;
    }

    private void setScreenState() {
        // Finishes the activity when the layout reports a screen state while isScreenOn returns
        // false, unless it is already finishing or destroyed.
        screenStateLayout.setScreenStateCallback(screenState -> {
            boolean isFinished = isFinishing() || isDestroyed();
            boolean isScreenOff = !isScreenOn();
            DebugLog.debug(TAG, "setScreenState screenState = " + screenState
                    + " isScreenOff = " + isScreenOff
                    + " isFinished = " + isFinished);
            if (isScreenOff && !isFinished) {
                finish();
            }
        });
    }

    /**
     * Must run after tabLayout is found in initView, because it registers the tab listener here.
     */
    private void setupPager() {
        pagerAdapter = new WebPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(pageTransformer);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Idle means any tab-driven jump has finished, so the transformer is turned back
                // on and the adapter is told.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    pageTransformer.setSuppressed(false);
                    pagerAdapter.onScrollIdle();
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tabLayout.selectTab(tab);
                }
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onTabSelectionChanged(tab, true);
                DebugLog.debug(TAG, "onTabSelected pos:" + tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                onTabSelectionChanged(tab, false);
                DebugLog.debug(TAG, "onTabUnselected tab pos:" + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // no-op
            }
        });
        // Swiping is off, so pages change only through tab selection or setCurrentItem.
        pager.setUserInputEnabled(false);
    }

    /**
     * A new id is kept in entryEventId so the exit event from postExitAppEvent is reported under
     * the same id.
     */
    private void postEnterAppEvent() {
        WebPagerItem item = getCurrentItem();
        if (item == null) return;
        DebugLog.debug(TAG, "postEnterAppEvent:" + item);
        entryEventId = BaseWebActivity.newAdId();
        // The user's source is reported for launches from outside the app, as on a single page.
        if (!item.isFromApp()) {
            // An empty source report falls back to the plain source; the tracking runs on the IO
            // executor.
            String sourceReport = TextUtils.isEmpty(item.getWpSourceReport()) ? item.getWpSource() : item.getWpSourceReport();
            WallpaperExecutors.IO_EXECUTOR.execute(() -> BaseWebActivity.trackUserSource(sourceReport));
        }
        BaseWebActivity.reportClickBeacons(entryEventId, item.getWpId(), item.getClickStartBeaconList(),
                item.getPosition(), item.isFromApp(), item.getGroupId());
    }

    /**
     * Runs on every onStop, so repeated stops report end beacons again under the same entryEventId
     * until a new entry event replaces it.
     */
    private void postExitAppEvent() {
        WebPagerItem item = getCurrentItem();
        if (item == null) return;
        DebugLog.debug(TAG, "postExitAppEvent:" + item);
        BaseWebActivity.reportClickBeacons(entryEventId, item.getWpId(), item.getClickEndBeaconList(),
                item.getPosition(), item.isFromApp(), item.getGroupId());
    }

    /**
     * Position 0 gets its selection state applied at once. Other positions wait for
     * ScrollToTabListener, which selects the tab after the next layout pass and then starts the
     * guide animation, so the guide only plays for a non-zero entry tab.
     */
    private void scrollToEntryTab(int position) {
        TabLayout tabLayout = this.tabLayout;
        if (tabLayout == null) {
            DebugLog.debug(TAG, "scrollToEntryTab tab layout is null");
            return;
        }
        boolean positionValid = position >= 0 && position < tabLayout.getTabCount();
        if (!positionValid) {
            DebugLog.debug(TAG, "scrollToEntryTab entry position is invalid");
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) {
            DebugLog.debug(TAG, "scrollToEntryTab tab is null");
            return;
        }
        if (position == 0) {
            onTabSelectionChanged(tab, true);
        } else {
            tabLayout.addOnLayoutChangeListener(new ScrollToTabListener(this, tabLayout, tab));
        }
    }

    /**
     * Order matters: the adapter gets the items before the pager is positioned, and the tabs are
     * built before scrollToEntryTab looks them up by index. Any exception in these steps is
     * logged, and the tip below still runs.
     */
    public void updateTabsAndPager() {
        DebugLog.debug(TAG, "updateTabsAndPager:" + items.size());
        WebPagerAdapter adapter = pagerAdapter;
        WebViewUtil.getInstance().dismissAllFragments();
        try {
            int position = currentPosition();
            adapter.setItems(items, position);
            // Clamped to between 1 and 5 because ViewPager2 rejects 0: 8 items give 5, 0 items
            // give 1.
            pager.setOffscreenPageLimit(Math.min(Math.max(1, items.size()), 5));
            // No smooth scroll, so the pager jumps straight to the entry page.
            pager.setCurrentItem(position, false);
            populateTabs();
            scrollToEntryTab(position);
        } catch (Exception e) {
            DebugLog.error(TAG, "updateTabsAndPager error:" + e);
        }

        WebPagerItem item = getCurrentItem();
        // The tip stays for 3500 ms and appears only when the current item asks for it and the
        // built text is not empty.
        if (item != null && item.isNeedShowFirstArticleTip()) {
            SpannableStringBuilder message = BaseWebActivity.buildOpenTipText(getString(R.string.mgz_ribbon_open_tip),
                    getString(R.string.mgz_ribbon_open_path_tip));
            if (message.length() != 0) {
                FakeToast.makeText(this, message, 3500).show();
            }
        }
    }

    @Override
    protected boolean forceLight() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The adapter gets first chance at the back press. Only when it returns false does the
        // activity close, with its own transition.
        if (!pagerAdapter.handleBackPressed(pager)) {
            DebugLog.debug(TAG, "onBackPressed:");
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_multi_tabs_layout);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setItemsFromIntent(getIntent());
        WebPagerItem item = getCurrentItem();
        // On this path the views are never set up and ready stays false, so the subclass onCreate
        // sees isActive() as false and returns.
        if (item == null || !BaseWebActivity.isAllowedUrl(item.getWebUrl(), this)) {
            ready = false;
            finish();
        } else {
            DebugLog.debug(TAG, "onCreate item = " + item);
            initView();
            ready = true;
            setScreenState();
            postEnterAppEvent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.debug(TAG, "onDestroy:");
        // The null checks are needed because onCreate may finish before initView runs.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (screenStateLayout != null) {
            screenStateLayout.unregisterScreenState();
        }
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        WebViewUtil.getInstance().dismissAllFragments();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the items and the entry index but does not rebuild the views; the subclass
        // calls updateTabsAndPager for that.
        setItemsFromIntent(intent);
        WebPagerItem item = getCurrentItem();
        if (item == null || !BaseWebActivity.isAllowedUrl(item.getWebUrl(), this)) {
            ready = false;
            finish();
        } else {
            ready = true;
            postEnterAppEvent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.debug(TAG, "onResume:");
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.debug(TAG, "onStop:");
        postExitAppEvent();
    }

    /**
     * Hides tab layout, divider, and pager. Used when showing privacy agreement.
     */
    public void hideTabViews() {
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
        if (tabDivider != null) {
            tabDivider.setVisibility(View.GONE);
        }
        if (pager != null) {
            pager.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setContentPaddingTop(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            DebugLog.debug(TAG, "setContentPaddingTop");
            // On R and later, only the content background is set; the insets are returned
            // unchanged, so no padding is applied here.
            window.getDecorView().setOnApplyWindowInsetsListener((v, windowInsets) -> {
                findViewById(android.R.id.content).setBackgroundColor(
                        ContextCompat.getColor(this, R.color.mgz_web_bg_light));
                return windowInsets;
            });
        }
    }

    /**
     * Returns true if the currently selected item is from app entry.
     */
    public boolean isCurrentItemFromApp() {
        WebPagerItem item = getCurrentItem();
        return item != null && item.isFromApp();
    }

    /** Returns true if ready for tab/pager operations. */
    protected boolean isActive() {
        // ScrollToTabListener and the subclass lifecycle methods use this check before touching
        // tabs or the pager.
        return ready && !isFinishing() && !isDestroyed();
    }

    /**
     * Shows tab layout, divider, and pager. Used when dismissing privacy agreement.
     */
    public void showTabViews() {
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
        }
        if (tabDivider != null) {
            tabDivider.setVisibility(View.VISIBLE);
        }
        if (pager != null) {
            pager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides pages leaving to the left and dims them; suppressed while switching tabs programmatically.
     */
    private static class DimPageTransformer implements ViewPager2.PageTransformer {
        private boolean suppressed = false;

        public void setSuppressed(boolean suppressed) {
            this.suppressed = suppressed;
        }

        @Override
        public void transformPage(View page, float pos) {
            // While suppressed, pages keep whatever translation and alpha they last had.
            if (suppressed) {
                return;
            }
            View overlay = page.findViewById(R.id.tab_page_dim_overlay);
            if (overlay == null) return;
            // Pages fully off screen and pages entering from the right are reset to no offset and
            // no dim.
            if (pos <= -1 || pos >= 1) {
                page.setTranslationX(0);
                overlay.setAlpha(0);
            } else if (pos < 0) {
                float p = -pos;
                // The leaving page is pushed right by as much as the pager moves it left, so it
                // stays in place under the incoming page and darkens. Example: at pos -0.5 on a
                // 1080 px page, translationX is 540 and the overlay alpha is 0.1.
                float translationX = page.getWidth() * p;
                float alpha = 0.2f * p;
                page.setTranslationX(translationX);
                overlay.setAlpha(alpha);
            } else {
                page.setTranslationX(0);
                overlay.setAlpha(0);
            }
        }
    }
}
