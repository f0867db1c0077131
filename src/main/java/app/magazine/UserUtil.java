/*
 * User and repair-mode helpers. They report the current foreground user through the reflection
 * helper and check whether this process runs as user 0. They also read a repair-mode flag from
 * Settings.Global and send a swipe-enable broadcast, but only on devices whose property enables
 * the feature.
 */
package app.magazine;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings.Global;
import android.util.Log;

import com.transsion.magazineservice.dumper.Dumper.SystemProperties;

import reflect.ActivityManagerInvoke;

public abstract class UserUtil {
  /**
   * Returns the foreground user from ActivityManagerInvoke, which may differ from the user this
   * process runs as; isOwnerUser checks the latter.
   */
  public static int getUserMode() {

    int currentUser = ActivityManagerInvoke.getCurrentUser();

    return currentUser;
  }

  public static boolean isOwnerUser() {
    // UserHandle 的 hashCode 即 userId，主用户为 0
    int uid = Process.myUserHandle().hashCode();
    return uid == 0;
  }

  /**
   * Read once when the class loads; only the exact value "1" enables the feature.
   */
  private static final boolean swipeLeftSupported =
          "1".equals(SystemProperties.get("ro.os_mgz_service_feature_swipe", "0"));//@@ 支持往左滑动

  public static boolean isRepairMode(Context context) {
    int repairMode
            = Global.getInt(context.getContentResolver(), "os_reboot_to_repair_mode", 0);
    Log.d("UserUtil", "#mgz#  repairMode:"+repairMode);
    // Only the stored value 1 counts; an unset key reads as 0.
    return repairMode == 1;
  }

  public static void sendSwipeEnableBroadcast(Context context, boolean enable) {
    Log.d("UserUtil", "FEATURE_SWIPE_LEFT_SUPPORT : "+swipeLeftSupported);
    // Without the feature property nothing is sent, whatever enable is. The broadcast is implicit,
    // identified only by its action, and carries enable as swipe_enable.
    if(swipeLeftSupported) {
      Log.d("UserUtil", "repairModeModifySwipe:"+enable);
      Intent intent = new Intent();
      intent.setAction("com.transsion.magazineservice.magazine.swipe.enable");
      intent.putExtra("swipe_enable", enable);
      context.sendBroadcast(intent);
    }
  }

}
