/*
 * Applies a carousel state change on the main thread by storing the flags on the controller, then
 * loading a bitmap on the worker executor and posting its use back to the main thread. With the
 * carousel off, it loads the system wallpaper, derives a ribbon color from it while the ribbon
 * switch is on, and sets it as the lock wallpaper. When isAboveAndroid14 holds and the provider is
 * ready, a live lock wallpaper closes the magazine service instead. With the carousel on, it loads
 * the host's default bitmap. Each final step rechecks carouselEnabled, which may change while
 * loading.
 */
package app.lockscreen;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.transsion.lockscreen.expression.userwp.SysWpUtil;

import app.log.DebugLog;
import app.magazine.ConvertColorUtil;
import app.magazine.OsVersionUtil;
import app.magazine.SettingsProviderUtil;
import app.palette.PaletteGenerator;
import app.palette.PaletteUtils;
import magazine.MagazineManager;
import reflect.RunnablePair;

import java.util.concurrent.CompletableFuture;

class CarouselWpLoadTask extends RunnablePair {
  /**
   * Every state write goes through changeTask.controller, which this task shares with its creator.
   */
  final CarouselChangeTask changeTask;
  final boolean magazineEnabled;

  CarouselWpLoadTask(CarouselChangeTask changeTask, Boolean enabled, Boolean remoteReady, boolean magazineEnabled) {
    super(enabled, remoteReady);
    this.changeTask = changeTask;
    this.magazineEnabled = magazineEnabled;
  }

  @Override
  public void run() {
    Pair<Boolean, Boolean> carouselState = toPair();
    // These fields are written here on the main thread, so later main-thread readers see the new
    // state.
    changeTask.controller.carouselEnabled = carouselState.first;
    changeTask.controller.remoteProviderReady = carouselState.second;
    Log.d(
      TAG,
      "CarouselEnabledOb carouselChanged check carousel ok enabled:"
        + changeTask.controller.carouselEnabled
        + " isMagazineEnabled:"
        + magazineEnabled
        + " mRemoteProviderReady:"
        + changeTask.controller.remoteProviderReady);
    if (!changeTask.controller.carouselEnabled) {
      boolean liveWallpaper = false;
      // The live-wallpaper check needs both the OS flag and a successful settings read. Otherwise
      // the system wallpaper path below runs directly.
      if (OsVersionUtil.isAboveAndroid14 && changeTask.controller.remoteProviderReady) {
        try {
          // The query runs only on API level 34 or higher, and below that liveWallpaper stays
          // false.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            liveWallpaper = SysWpUtil.isLockScreenLivePaper(changeTask.controller.lsHost.getContext());
          }
        } catch (Exception e) {
          // A failed query is logged and treated as not live.
          DebugLog.debugForced(TAG, "isLiveWallpaper: " + e.getMessage());
        }
        if (liveWallpaper) {
          // A live lock wallpaper is left in place, and no bitmap is loaded.
          SettingsProviderUtil.closeMagazineService(changeTask.controller.context);
        } else {
          // With the ribbon switch on, the ribbon stays visible and is recolored in onSysWpLoaded.
          if (!changeTask.controller.ribbonSwitch) {
            changeTask.controller.hideRibbon(false);
          }//功能开关关闭才hide
          MagazineManager finalMagazine1 = changeTask.magazine;
          // Decoding runs on the controller's worker executor. The completion callback runs on the
          // thread that completes the future, so view work inside it is posted to mainHandler.
          CompletableFuture.supplyAsync(() -> getSysWallpaper(finalMagazine1), changeTask.controller.taskExecutor).whenComplete((wpBitmap, throwable) -> onSysWpLoaded(finalMagazine1, wpBitmap, throwable));
        }
      } else {
        if (!changeTask.controller.ribbonSwitch) {
          changeTask.controller.hideRibbon(false);
        }//功能开关关闭才hide
        MagazineManager finalMagazine = changeTask.magazine;
        CompletableFuture.supplyAsync(() -> getSysWallpaper(finalMagazine), changeTask.controller.taskExecutor).whenComplete((wpBitmap, throwable) -> onSysWpLoaded(finalMagazine, wpBitmap, throwable));
      }
    } else {
      // With the carousel on, the host's default bitmap is loaded instead of the system wallpaper.
      CompletableFuture.supplyAsync(changeTask.controller.lsHost::loadDefaultBitmap, changeTask.controller.taskExecutor).whenComplete((wpBitmap, throwable) -> onMagazineWpLoaded(wpBitmap, throwable));
    }
  }

  /**
   * The system wallpaper is fetched through SysWpUtil with the host's default path. A null result
   * ends the chain in onSysWpLoaded.
   */
  private Bitmap getSysWallpaper(MagazineManager finalMagazine1) {
    return SysWpUtil.getSysWp(
      changeTask.controller.context,
      finalMagazine1.getAppContext(),
      WallpaperManager.getInstance(finalMagazine1.getAppContext()),
      changeTask.controller.lsHost.getDefaultPath());
  }

  private void onSysWpLoaded(
    MagazineManager finalMagazine, Bitmap wpBitmap, Throwable throwable) {
    Log.d(TAG, "CarouselEnabledOb getSysWp ok:" + wpBitmap);
    // A null bitmap, including after a failed load where throwable is set, stops here and nothing
    // is posted.
    if (wpBitmap == null) {
      return;
    }
    if (changeTask.controller.ribbonSwitch) {
      PaletteGenerator paletteGenerator =
        PaletteUtils.generate(finalMagazine.getAppContext(), wpBitmap);
      // With no palette or a dominant color of -1, the fixed fallback string is used. Otherwise
      // the dominant color becomes a hex string with alpha.
      String ribbonBgColor =
        paletteGenerator != null && paletteGenerator.getDominantColor() != -1
          ? ConvertColorUtil.toHexWithAlpha(paletteGenerator.getDominantColor())
          : "#4C000000";
      Log.d(TAG, "CarouselEnabledOb getSysWp color:" + ribbonBgColor);
      // 获取到色值后进行取值
      RibbonUtil.setRibbonSource(ribbonBgColor);
      changeTask.controller.mainHandler.post(() -> applyBackgroundColor(ribbonBgColor));
    }
    // This is posted after the color, so on the main queue the background is applied before the
    // wallpaper.
    changeTask.controller.mainHandler.post(() -> setWallpaperBitmap(wpBitmap));
  }

  private void applyBackgroundColor(String ribbonBgColor) {
    if (changeTask.controller.ribbonContentView != null) {
      changeTask.controller.ribbonContentView.setBackgroundColor(ribbonBgColor);
    }
  }

  private void setWallpaperBitmap(Bitmap wpBitmap) {
    Log.d(
      TAG,
      "CarouselEnabledOb setWp:"
        + wpBitmap
        + " mCarouselEnabled:"
        + changeTask.controller.carouselEnabled);
    // A recycled bitmap, or a carousel switched back on since loading, makes this a no-op.
    if (!wpBitmap.isRecycled()) {
      if (!changeTask.controller.carouselEnabled) {
        // The magazine wallpaper is marked unused before the user wallpaper is set. On newer OS
        // versions the magazine manager is then told the lock type is user_wp.
        SettingsProviderUtil.setCarouselMagazineWpEnable(changeTask.controller.context, false);
        changeTask.controller.lsHost.setWp(wpBitmap);
        if (OsVersionUtil.isAboveAndroid14) {
          Bundle bundle = new Bundle();
          bundle.putString("to_lock_wp_type", "user_wp");
          changeTask.controller.magazineMgr.notifyWpSwitchedOs145(bundle);
        }
      }
    }
  }

  private void onMagazineWpLoaded(Bitmap wpBitmap, Throwable throwable) {
    Log.d(TAG, "CarouselEnabledOb decodeMagazineDefaultWp ok:" + wpBitmap);
    if (wpBitmap == null) {
      return;
    }
    // Setting is deferred to the main thread, where the carousel flag is checked again.
    changeTask.controller.mainHandler.post(() -> setMagazineWallpaper(wpBitmap));
  }

  private void setMagazineWallpaper(Bitmap wpBitmap) {
    Log.d(
      TAG,
      "CarouselEnabledOb setWp:"
        + wpBitmap
        + " mCarouselEnabled:"
        + changeTask.controller.carouselEnabled);
    // If the carousel is still on at apply time, marks the magazine wallpaper as enabled, sets it,
    // and hides the ribbon, which clears its content.
    if (!changeTask.controller.carouselEnabled) {
      return;
    }
    SettingsProviderUtil.setCarouselMagazineWpEnable(changeTask.controller.context, true);
    changeTask.controller.lsHost.setWp(wpBitmap);
    changeTask.controller.hideRibbon(false);
    // This matches the user_wp notice in setWallpaperBitmap, but with the magazine_wp type.
    if (OsVersionUtil.isAboveAndroid14) {
      Bundle bundle = new Bundle();
      bundle.putString("to_lock_wp_type", "magazine_wp");
      changeTask.controller.magazineMgr.notifyWpSwitchedOs145(bundle);
    }
  }

  private static final String TAG = "ExpressionController";
}
