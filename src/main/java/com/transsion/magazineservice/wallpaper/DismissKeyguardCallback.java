/*
 * Handles the result of a keyguard-dismiss request made by UnlockActivity, reading the launch
 * targets from the activity's package-private fields. On success it opens the content and finishes
 * the activity a second later; on failure it records a failed-unlock event and finishes at once.
 */
package com.transsion.magazineservice.wallpaper;

import app.aod.UnlockUtil;
import app.magazine.IntentUtil;
import app.util.AppLauncher;

import app.log.DebugLog;

import analytics.util.AthenaUtil;

import utils.WebPagerNavigator;

class DismissKeyguardCallback implements UnlockUtil.UnlockCallback {

  private static final String TAG = "UnlockActivity";

  final UnlockActivity unlockActivity;

  DismissKeyguardCallback(UnlockActivity unlockActivity) {
    this.unlockActivity = unlockActivity;
  }

  @Override
  public void onFailed() {
    DebugLog.debug(TAG, "dismissKeyguard cancel");
    AthenaUtil.track(2490, "unlock_status_statistics", "type", "0", "status", "fail");
    unlockActivity.finishSafely();
  }

  @Override
  public void onSucceeded() {
    DebugLog.debug(TAG, "dismissKeyguard suc");
    // AppLauncher gets the first try. Only when it reports not handled does the code fall back to
    // the tab pager (non-empty item list) or else to the explore screen with the copied launch
    // intent.
    boolean handled = AppLauncher.launchFromLockscreen(unlockActivity, unlockActivity.twa,
            unlockActivity.deepLinks, unlockActivity.webUrl, unlockActivity.launchIntent);
    if (!handled) {
      if (unlockActivity.webPagerItems != null && !unlockActivity.webPagerItems.isEmpty()) {
        DebugLog.debug(TAG, "unlock to multi tab suc, position=" +
                unlockActivity.webPagerItemPosition);
        WebPagerNavigator.openTabs(unlockActivity, unlockActivity.webPagerItemPosition,
                unlockActivity.webPagerItems);
      } else {
        IntentUtil.startExploreActivityWithIntent(unlockActivity, unlockActivity.launchIntent);
        DebugLog.debug(TAG, "unlock to web suc");
      }
    }
    DebugLog.debug(TAG, "dismissKeyguard finish");
    // Dropping all pending handler work first leaves a single delayed finish queued, which runs
    // 1000 ms later.
    unlockActivity.mainHandler.removeCallbacksAndMessages(null);
    unlockActivity.mainHandler.postDelayed(unlockActivity::finishSafely, 1000);
    AthenaUtil.track(2490, "unlock_status_statistics", "type", "0", "status", "success");
  }
}
