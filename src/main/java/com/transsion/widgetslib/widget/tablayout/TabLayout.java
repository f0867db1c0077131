/*
 * Keeps a horizontal strip of tab views inside a scroll view and tracks one selected Tab. Tabs
 * come from newTab and join through addTab, which appends the tab's view to the strip and selects
 * the first tab added. Tapping a tab view or calling Tab.select leads to selectTab, which flips
 * the views' selected state, tells the listeners and then scrolls the chosen view toward the
 * centre. A Tab's parent link and position tie it to the layout: setCustomView swaps the view in
 * the strip only while the tab is added (position 0 or more), and removeAllTabs resets every
 * position to -1.
 */
package com.transsion.widgetslib.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs that scrolls sideways. Each tab shows its custom view; a tap selects it, one tab
 * is selected at a time (the first one added, until another is), and the selected tab is
 * scrolled into view. Listeners hear of each selection, unselection and reselection.
 */
public class TabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private TabLayout mParent;
        private View mCustomView;
        private int mPosition = -1;

        public Tab setCustomView(View view) {
            View old = mCustomView;
            mCustomView = view;
            // Before addTab, or after removeAllTabs, the position is -1, so the new view is only
            // stored and goes into the strip at the next addTab.
            if (mParent != null && mPosition >= 0) {
                mParent.replaceTabView(old, this);
            }
            return this;
        }

        public View getCustomView() {
            return mCustomView;
        }

        public int getPosition() {
            return mPosition;
        }

        public boolean isSelected() {
            return mParent != null && mParent.mSelectedTab == this;
        }

        public void select() {
            if (mParent != null) {
                mParent.selectTab(this);
            }
        }
    }

    private final LinearLayout mStrip;
    private final List<Tab> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private Tab mSelectedTab;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mStrip = new LinearLayout(context);
        mStrip.setOrientation(LinearLayout.HORIZONTAL);
        // super.addView makes the strip the scroll view's single child; with fillViewport it
        // stretches to at least the view's width when the tabs are few.
        super.addView(mStrip, 0, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Tab newTab() {
        Tab tab = new Tab();
        tab.mParent = this;
        return tab;
    }

    /** Adds a tab at the end; the first tab added becomes the selected one. */
    public void addTab(Tab tab) {
        tab.mParent = this;
        // Positions follow insertion order: the first tab is 0, the next 1, and so on.
        tab.mPosition = mTabs.size();
        mTabs.add(tab);
        View view = tabView(tab);
        mStrip.addView(view);
        if (mSelectedTab == null) {
            selectTab(tab);
        }
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null;
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public void removeAllTabs() {
        for (Tab tab : mTabs) {
            tab.mPosition = -1;
        }
        mTabs.clear();
        mStrip.removeAllViews();
        mSelectedTab = null;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        // A listener that is already added is not added again, so it hears each event once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        mListeners.remove(listener);
    }

    public void selectTab(Tab tab) {
        Tab previous = mSelectedTab;
        // Picking the selected tab again fires only onTabReselected; selectTab(null) with nothing
        // selected does nothing at all.
        if (previous == tab) {
            if (tab != null) {
                // Listeners are walked over a copy, so a callback can add or remove listeners
                // while the loop runs.
                for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
                    l.onTabReselected(tab);
                }
            }
            return;
        }
        mSelectedTab = tab;
        if (previous != null) {
            tabView(previous).setSelected(false);
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
                l.onTabUnselected(previous);
            }
        }
        if (tab != null) {
            View view = tabView(tab);
            view.setSelected(true);
            for (OnTabSelectedListener l : new ArrayList<>(mListeners)) {
                l.onTabSelected(tab);
            }
            // Posted so the scroll runs after the strip has laid the view out and its left edge
            // and width are known.
            post(() -> scrollToTab(view));
        }
    }

    private void scrollToTab(View view) {
        // The tab may have been removed, for example by removeAllTabs, before the posted scroll
        // ran.
        if (view.getParent() != mStrip) {
            return;
        }
        // centres the tab where the row is wider than the screen
        int target = view.getLeft() + view.getWidth() / 2 - getWidth() / 2;
        // E.g. a tab at left 500 and width 100 in a 400-wide layout gives 500 + 50 - 200 = 350; a
        // tab near the start gives a negative target, which is held at 0.
        smoothScrollTo(Math.max(0, target), 0);
    }

    /** The view a tab shows: its custom view, or an empty one where it has none. */
    private View tabView(Tab tab) {
        if (tab.mCustomView == null) {
            tab.mCustomView = new View(getContext());
        }
        View view = tab.mCustomView;
        // The click listener is set every time the view is fetched, so a view swapped in by
        // setCustomView also selects its tab.
        view.setOnClickListener(v -> selectTab(tab));
        return view;
    }

    private void replaceTabView(View old, Tab tab) {
        // A null old view, or one that is not in the strip, leaves the strip unchanged.
        int index = old != null ? mStrip.indexOfChild(old) : -1;
        if (index < 0) {
            return;
        }
        mStrip.removeViewAt(index);
        View view = tabView(tab);
        // The new view takes over the selected state, so it looks like the view it replaces.
        view.setSelected(tab == mSelectedTab);
        mStrip.addView(view, index);
    }
}
