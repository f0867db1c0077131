package com.transsion.magazineservice.wallpaper;

import android.view.View;

import com.transsion.widgetslib.widget.tablayout.TabLayout;

/**
 * Listens for tab layout layout changes to scroll to the entry tab and start the guide animation.
 */
class ScrollToTabListener implements View.OnLayoutChangeListener {
    final BaseMultiTabWebActivity activity;
    final TabLayout tabLayout;
    final TabLayout.Tab tab;
    boolean entrySelected;

    ScrollToTabListener(BaseMultiTabWebActivity activity, TabLayout tabLayout, TabLayout.Tab tab) {
        this.activity = activity;
        this.tabLayout = tabLayout;
        this.tab = tab;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Posted so selection and the guide run after the current layout pass.
        if (activity.isActive()) {
            tabLayout.post(() -> {
                if (entrySelected) {
                    return;
                }
                entrySelected = true;
                if (!tab.isSelected()) {
                    tabLayout.selectTab(tab);
                }
                activity.startTabEntryGuideAnimation(tabLayout);
            });
        }
        // Stays attached until the guide has played. Extra queued posts are ignored by the
        // entrySelected check.
        if (activity.guidePlayed) {
            tabLayout.removeOnLayoutChangeListener(this);
        }
    }
}
