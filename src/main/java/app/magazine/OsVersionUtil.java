/*
 * Exposes device capability flags that are computed once when the class loads, from the SDK level
 * and from system properties. Later callers only read these constants, or call small methods that
 * re-check the SDK level and parse the cached OS version string. OS version checks compare exact
 * strings, so any unlisted value counts as unsupported.
 */
package app.magazine;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.magazineservice.dumper.Dumper.SystemProperties;

import java.util.Arrays;
import java.util.HashSet;

public abstract class OsVersionUtil {
  /**
   * isAndroid10 tests one exact level; the other flags are lower bounds.
   */
  public static final boolean isAndroid10 = Build.VERSION.SDK_INT == 29;
  public static final boolean isAndroid13OrLater = Build.VERSION.SDK_INT >= 33;
  public static final boolean isAndroid12OrLater = Build.VERSION.SDK_INT >= 31;
  public static final boolean isAndroid11OrLater = Build.VERSION.SDK_INT >= 30;
  public static final boolean isAndroid14OrLater = Build.VERSION.SDK_INT >= 34;
  public static final boolean isAboveAndroid14 = Build.VERSION.SDK_INT > 34;
  public static final boolean isAndroid16OrLater = Build.VERSION.SDK_INT >= 36;
  /**
   * V is Android 15 (API 35), W Android 16 (API 36).
   */
  public static final boolean IS_AT_LEAST_V = Build.VERSION.SDK_INT >= 35;
  public static final boolean IS_AT_LEAST_W = Build.VERSION.SDK_INT >= 36;

  public static boolean isAndroid15() {
      return Build.VERSION.SDK_INT == 35;
  }
  
  /**
   * Both properties are read once and are "" when unset.
   */
  public static final String osProductVersion =
          SystemProperties.get("ro.os_product.version", "");
  public static final String tranOsVersion =
        SystemProperties.get("ro.tranos.version", "");

  /**
   * Must stay above isSupportedXosVersion. Static fields initialise in textual order, and moving
   * the set below would leave it null when the membership test runs.
   */
  private static final HashSet<String> supportedXosVersions =
      new HashSet(Arrays.asList("xos6.0", "hios6.0", "xos6.0.1", "hios6.0.1", "xos6.1.0", "hios6.1.0",
          "xos6.2.0", "hios6.2.0"));

  /**
   * Needs API level 34 exactly and a version of exactly three dot-separated parts whose middle
   * part is "5". For example, "a.5.0" is true, while "a.5" (two parts) and "a.50.0" are false.
   */
  public static boolean isAndroid14TranOs5() {
      if (Build.VERSION.SDK_INT != 34) {//不是14，直接返回
          return false;
      }
      if (TextUtils.isEmpty(tranOsVersion)) {
          return false;
      }
      String[] version = tranOsVersion.split("\\.");
      if (version.length != 3) {
          return false;
      }

      return TextUtils.equals("5", version[1]);//第二位是否是5
  }

  /**
   * Same shape as isAndroid14TranOs5, but for API level 35 with a middle part of "1".
   */
  public static boolean isAndroid15TranOs1() {
      if (Build.VERSION.SDK_INT != 35) {//不是15，直接返回
          return false;
      }
      if (TextUtils.isEmpty(tranOsVersion)) {
          return false;
      }
      String[] version = tranOsVersion.split("\\.");
      if (version.length != 3) {
          return false;
      }

      return TextUtils.equals("1", version[1]);//第二位是否是1
  }

  /**
   * Exact membership test on osProductVersion, not tranOsVersion; "xos6.0.2", for example, is
   * false.
   */
  public static final boolean isSupportedXosVersion = supportedXosVersions.contains(osProductVersion);

  /**
   * Each isXos flag needs a full exact match of tranOsVersion, so "xos7.0.1" does not set isXos70.
   */
  public static final boolean isXos70 =
      TextUtils.equals(tranOsVersion, "xos7.0.0") || TextUtils.equals(tranOsVersion, "hios7.0.0");

  public static final boolean isXos75 =
      TextUtils.equals(tranOsVersion, "xos7.5.0") || TextUtils.equals(tranOsVersion, "hios7.5.0");

  public static final boolean isXos76 =
          TextUtils.equals(tranOsVersion, "xos7.6.0") ||
                  TextUtils.equals(tranOsVersion, "hios7.6.0");

  public static final boolean isXos100 =
          TextUtils.equals(tranOsVersion, "xos10.0.0") ||
                  TextUtils.equals(tranOsVersion, "hios10.0.0");
  
  public static final boolean isXos120 =
          TextUtils.equals(tranOsVersion, "hios12.0.0") ||
                  TextUtils.equals(tranOsVersion, "xos12.0.0");

  /**
   * The feature flags are true only when the property equals "1"; an unset property defaults to
   * "0" and gives false.
   */
  public static final boolean colorFadeSupported = TextUtils.equals(
      SystemProperties.get("ro.product.transsion.colorfade.support", "0"), "1");

  public static final boolean dreamAnimationSupported = TextUtils.equals(
      SystemProperties.get("ro.product.trandreamanimation.support", "0"), "1");

  public static final boolean defaultLocalWallpaperSupported = TextUtils.equals(
          SystemProperties.get("ro.os.default_local_wallpaper_support", "0"), "1");
  public static final boolean featureDisabled = false;
}
