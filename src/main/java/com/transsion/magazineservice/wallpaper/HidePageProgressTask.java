package com.transsion.magazineservice.wallpaper;

import android.view.View;

// Resets the progress bar once its fade-out has finished
class HidePageProgressTask implements Runnable {
    final ExploreActivity activity;

    HidePageProgressTask(ExploreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
        activity.progressBar.setAlpha(1f);
        // Rearmed so the next load's 60% threshold can fade the bar again.
        activity.progressPending = true;
    }
}
