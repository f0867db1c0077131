/*
 * Re-reads the carousel and ribbon switches on a worker thread after a watched setting changes and
 * writes them straight onto the shared controller. It then reacts by key. Carousel keys hand the
 * results to CarouselWpLoadTask on the main thread. Ribbon keys may hide the ribbon or recolor it.
 */
package app.lockscreen;

import app.log.DebugLog;
import app.magazine.SettingsProviderUtil;
import app.util2.SwitchUtil;
import magazine.MagazineManager;

class CarouselChangeTask implements Runnable {
  final ExpressionController controller;
  final MagazineManager magazine;
  final String changedKey;

  CarouselChangeTask(ExpressionController controller, MagazineManager magazine, String changedKey) {
    this.controller = controller;
    this.magazine = magazine;
    this.changedKey = changedKey;
  }

  @Override
  public void run() {
    DebugLog.debugForced(TAG, "CarouselEnabledOb carouselChanged check carousel");
    // status stays 1 only if every read in the try block succeeds, and it is passed on as the
    // remote-ready flag.
    int status = 1;
    boolean enabled = false;
    // The stored carousel flag falls back to on only while the third-party wallpaper setting is
    // off.
    boolean isMagazineEnabled = !SettingsProviderUtil.isThirdWallpaperEnabled(controller.context);
    try {
      enabled = magazine.getWallpaperStore().readBoolean("mgz_lockscreen_carousel_enabled", isMagazineEnabled);
      controller.needShowFirstArticleTips = SwitchUtil.shouldShowRibbonFirstContent(controller.context);
      controller.ribbonSwitch = SwitchUtil.isRibbonEnabled(controller.context);
      controller.widgetEnabled = SwitchUtil.isRibbonShowWidget(controller.context);
      controller.twaLandPageSwitch = SwitchUtil.isRemoteTwaLandPageSwitchEnabled(controller.context);
      RibbonUtil.setRibbonShown((!enabled && controller.ribbonSwitch));
      DebugLog.debug(TAG, "mNeedShowFirstArticleTips:" + controller.needShowFirstArticleTips + " mRibbonSwitch:"
        + controller.ribbonSwitch + " isCarouselEnabled:" + enabled + " mTwaLandPageSwitch:" + controller.twaLandPageSwitch);
    } catch (Exception e) {
      status = 0;
    }
    // Both carousel keys share one path, and any other key only refreshes the fields above.
    if (("lockscreen_carousel_enabled_assist_listen".equals(changedKey) || "mgz_lockscreen_carousel_enabled".equals(changedKey))) {
      controller.mainHandler.post(new CarouselWpLoadTask(this, enabled, status == 1, isMagazineEnabled));
    } else if ("lockscreen_ribbon_status".equals(changedKey) || "lockscreen_ribbon_function_switch".equals(changedKey)) {
      // A failed read counts as switched off, so the ribbon is hidden on the main thread.
      if (status != 1 || !controller.ribbonSwitch) {
        controller.mainHandler.post(() -> hideRibbonDeferred());
      }
      // This reads the controller's stored carouselEnabled, which main-thread tasks set, not the
      // value just read into enabled.
      if (!controller.carouselEnabled && controller.ribbonSwitch) {
        controller.initRibbonColor();
      }
    }
  }

  private void hideRibbonDeferred() {
    controller.hideRibbon(false);
  }

  private static final String TAG = "ExpressionController";
}
