/*
 * Reads and writes integer flags in Settings.Global through the context's ContentResolver.
 * closeMagazineService combines two writes: it turns the carousel flag off and stores 0 under the
 * third-wallpaper key. Every read supplies a default, so a missing setting never throws.
 */
package app.magazine;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings.Global;

import app.log.DebugLog;

public abstract class SettingsProviderUtil {
  /**
   * The Uris are computed once when the class loads; reassigning a key afterwards does not update
   * its Uri.
   */
  public static String thirdWallpaperShowKey = "third_wallpaper_show_enable";
  public static Uri thirdWallpaperShowUri = Global.getUriFor(thirdWallpaperShowKey);

  public static String carouselMagazineWpKey = "ms_carousel_is_magazine_wp";
  public static Uri carouselMagazineWpUri = Global.getUriFor(carouselMagazineWpKey);

  public static void closeMagazineService(Context context) {
    // Acts only when UserUtil.getUserMode() returns 0; for any other user nothing is written.
    if (UserUtil.getUserMode() != 0) {
      return;
    }
    DebugLog.debugForced("SettingsProviderUtil", "closeMagazineService");
    setCarouselMagazineWpEnable(context, false);
    Global.putInt(context.getContentResolver(), thirdWallpaperShowKey, 0);
  }

  public static boolean isThirdWallpaperEnabled(Context context) {
    // The default for an unset key comes from ThirdWallpaperConfig. The method reports enabled
    // only when the value is 0, and any other value gives false.
    int isThirdWpEnable = Global.getInt(context.getContentResolver(),
        thirdWallpaperShowKey, ThirdWallpaperConfig.getShowThirdWallpaper());
    boolean enable = isThirdWpEnable == 0;
    DebugLog.debugForced("SettingsProviderUtil",
          "isThirdWallpaperEnabled(Context context): "+isThirdWpEnable);

    return enable;
  }

  public static boolean hasShownArticleTips(Context context) {
    int hasShowArticleTips = Global.getInt(context.getContentResolver(),
        "magazine_service_has_shown_article_tips", 0);
    DebugLog.debugForced("SettingsProviderUtil",
        "hasShownArticleTips(Context context): "+hasShowArticleTips );

    // An unset key reads as 0, so this is false until setShownArticleTips has written 1.
    return hasShowArticleTips == 1;
  }

  public static void setShownArticleTips(Context context) {
    Global
        .putInt(context.getContentResolver(), "magazine_service_has_shown_article_tips", 1);
    DebugLog.debugForced("SettingsProviderUtil",
        "setShownArticleTips(Context context)");
  }

  /**
   * A null context returns false without writing. Otherwise the result is putInt's own success
   * flag, with true stored as 1 and false as 0.
   */
  public static boolean setCarouselMagazineWpEnable(Context context, boolean isEnable) {
    if(context == null){
      DebugLog.debugForced("SettingsProviderUtil",
          "setCarouselMagazineWpEnable(Context context): "+isEnable+" skip, cause:null ctx.");
      return false;
    }
    boolean setOk = Global.putInt(context.getContentResolver(), carouselMagazineWpKey, isEnable ? 1 : 0);
    DebugLog.debugForced("SettingsProviderUtil",
        "setCarouselMagazineWpEnable(Context context): "+isEnable+" setOk:"+setOk);

    return setOk;
  }
}
