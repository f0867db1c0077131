/*
 * Builds explicit intents aimed at activities of one fixed external package, then launches them.
 * Launches either go through context.startActivity for the calling user, or through
 * ContextInvoke.startActivityAsUser for a given userId. The extras carry wallpaper identity, the
 * chosen web URL and beacon lists taken from an OnlineWp, a Bundle or a WidgetBean. Call sites
 * that launch for another user also set NEW_TASK|CLEAR_TASK so the target opens in a fresh task.
 */
package app.magazine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.lockscreen.widget.WidgetBean;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import app.log.DebugLog;
import reflect.ContextInvoke;

import java.util.ArrayList;

public abstract class IntentUtil {
  /**
   * Carries no extras; only the component, the flags and the target user matter here.
   */
  public static void startMagazineWallpaperActivity(Context context, int userId) {
    ContextInvoke.startActivityAsUser(
        context,
        new Intent()
            .setClassName(
                "com.transsion.magazineservice", "com.transsion.magazineservice.wallpaper.MgzWallpaperActivity")
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),
        userId);
  }

  public static void startExploreActivity(
      Context context, int position, OnlineWp onlineWp, String dlUrl) {
    Intent intent =
        new Intent().setClassName("com.transsion.magazineservice",
            "com.transsion.magazineservice.wallpaper.ExploreActivity");
    // Position is sent as a string, so 3 becomes "3". The system-UI path below always sends "0"
    // the same way.
    intent.putExtra("position", position + "");
    intent.putExtra("fromApp", true);
    // With a null onlineWp only position and fromApp are sent, and no webUrl at all.
    if (onlineWp != null) {
      intent.putExtra("wpId", onlineWp.getMagazine_id());
      intent.putExtra("groupId", onlineWp.getGroupId());
      intent.putExtra("wpSource", onlineWp.getSource());
      // The raw ArrayList casts assume the getters return ArrayList instances; any other List type
      // would throw ClassCastException here.
      intent.putParcelableArrayListExtra(
          "clickStartBeacons", (ArrayList) onlineWp.getClickStartBeacons());
      intent.putParcelableArrayListExtra(
          "clickEndBeacons", (ArrayList) onlineWp.getClickEndBeacons());

      // dlUrl wins only when UrlUtil.isHttpUrl accepts it; otherwise the wallpaper's own magazine
      // URL is used.
      String webUrl = UrlUtil.isHttpUrl(dlUrl) ? dlUrl : onlineWp.getMagazine_url();
      intent.putExtra("webUrl", webUrl);
    }
    context.startActivity(intent);
  }

  public static void startWebActivityFromSysUi(
      Context context, Bundle oldShowWpData, int userId, boolean twa) {
    // A null bundle launches nothing.
    if (oldShowWpData != null) {
      ArrayList<String> deepLinks =
          oldShowWpData.getStringArrayList("deepLinks");
      String dlUrl = UrlUtil.firstResolvableUrl(context, deepLinks);
      // Parsed as (!twa && isEmpty(dlUrl)) ? false : true. For example, twa=false with no
      // resolvable deep link gives false and opens ExploreActivity, while twa=true or any resolved
      // link gives true and opens UnlockActivity.
      boolean toUnlock = !twa && TextUtils.isEmpty(dlUrl) ? false : true;
      DebugLog.debug(
          "IntentUtil", "startWebActivityFromSysUi toUnlock:" + toUnlock + " twa:" + twa
              + " deeplink:" + dlUrl);
      Intent intent =
          new Intent()
              .setClassName(
                  "com.transsion.magazineservice",
                  toUnlock ? "com.transsion.magazineservice.wallpaper.UnlockActivity"
                      : "com.transsion.magazineservice.wallpaper.ExploreActivity")
              .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.putExtra("position", "0");
      intent.putExtra("fromApp", false);

      DebugLog.debug(
          "IntentUtil",
          "oldShowWpData.toString(): " + oldShowWpData.toString());
      // Each string read falls back to "", so a missing key is sent as an empty extra rather than
      // null.
      String magazineId =
          oldShowWpData.getString("magazine_id", "");
      String groupId = oldShowWpData.getString("groupId", "");
      String source = oldShowWpData.getString("source", "");
      String sourceReport =
          oldShowWpData.getString("sourceReport", "");
      String firebaseId =
          oldShowWpData.getString(OnlineWp.key_firebaseId, "");
      String webUrl = UrlUtil.isHttpUrl(dlUrl) ? dlUrl
          : oldShowWpData.getString("magazine_url", "");
      boolean needShowTips =
          oldShowWpData.getBoolean("needShowFirstArticleTips", false);

      // These are null when the bundle lacks the key, and they are forwarded unchanged.
      ArrayList clickStartBeacons =
          oldShowWpData.getParcelableArrayList("clickStartBeacons");
      ArrayList clickEndBeacons =
          oldShowWpData.getParcelableArrayList("clickEndBeacons");

      intent.putExtra("wpId", magazineId);
      intent.putExtra("groupId", groupId);
      intent.putExtra("wpSource", source);
      intent.putExtra("wpSourceReport", sourceReport);
      intent.putExtra("wpFirebaseId", firebaseId);
      intent.putExtra("webUrl", webUrl);
      intent.putExtra("twa", twa);
      // The full deep-link list is forwarded, not just the entry chosen as dlUrl.
      intent.putStringArrayListExtra("deepLinks", deepLinks);
      intent.putParcelableArrayListExtra("clickStartBeacons", clickStartBeacons);
      intent.putParcelableArrayListExtra("clickEndBeacons", clickEndBeacons);
      intent.putExtra("needShowFirstArticleTips", needShowTips);

      ContextInvoke.startActivityAsUser(context, intent, userId);
    }
  }

  /**
   * Overwrites whatever component the caller's intent named. Any launch failure is swallowed, so
   * the caller gets no signal that nothing started.
   */
  public static void startExploreActivityWithIntent(Context context, Intent intent) {
    intent.setClassName("com.transsion.magazineservice",
        "com.transsion.magazineservice.wallpaper.ExploreActivity");
    try {
      context.startActivity(intent);
    } catch (Throwable throwable) {
    }
  }

  /**
   * Returns without launching when there is no bean or its link is empty, because the link becomes
   * the required webUrl.
   */
  public static void startWidgetActivity(Context context, WidgetBean widgetBean) {
    if (widgetBean == null || TextUtils.isEmpty(widgetBean.getLink())) {
      DebugLog.debug("IntentUtil", "startWidgetActivity: widgetBean or link is empty");
      return;
    }

    DebugLog.debug(
        "IntentUtil", "startWidgetActivity: link=" + widgetBean.getLink());

    Intent intent =
        new Intent()
            .setClassName("com.transsion.magazineservice",
                "com.transsion.magazineservice.wallpaper.ExploreActivity");
    // Widget launches send no position extra and are marked with fromWidget=true.
    intent.putExtra("fromApp", true);
    intent.putExtra("webUrl", widgetBean.getLink());
    intent.putExtra("wpId", widgetBean.getTraceId());
    intent.putExtra("wpSource", widgetBean.getSourceName());
    intent.putExtra("fromWidget", true);
    context.startActivity(intent);
  }

  /**
   * Same extras as startWidgetActivity, but with fromApp=false and task flags, launched for
   * userId.
   */
  public static void startWidgetActivityFromSysUi(
      Context context, WidgetBean widgetBean, int userId) {
    if (widgetBean == null || TextUtils.isEmpty(widgetBean.getLink())) {
      DebugLog.debug(
          "IntentUtil", "startWidgetActivityFromSysUi: widgetBean or link is empty");
      return;
    }

    DebugLog.debug(
        "IntentUtil", "startWidgetActivityFromSysUi: link=" + widgetBean.getLink());

    Intent intent =
        new Intent()
            .setClassName("com.transsion.magazineservice",
                "com.transsion.magazineservice.wallpaper.ExploreActivity")
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("fromApp", false);
    intent.putExtra("webUrl", widgetBean.getLink());
    intent.putExtra("wpId", widgetBean.getTraceId());
    intent.putExtra("wpSource", widgetBean.getSourceName());
    intent.putExtra("fromWidget", true);

    ContextInvoke.startActivityAsUser(context, intent, userId);
  }
}
