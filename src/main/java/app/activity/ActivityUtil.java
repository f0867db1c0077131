/*
 * Helpers that take the user away from an activity, either by moving its task to the back or by
 * starting the home screen; both log failures instead of throwing.
 */
package app.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public abstract class ActivityUtil {

    public static void goBackground(Activity activity) {
        try {
            Log.d("ActivityUtil", "goBackground");
            activity.moveTaskToBack(true);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ActivityUtil", "goBackground exception");
        }
    }

    public static void goHomeToLauncher(Activity activity) {
        try {
            Log.d("ActivityUtil", "goHomeToLauncher:" + activity);
            Intent intent = new Intent("android.intent.action.MAIN");
            // 268435456 is 0x10000000, which is Intent.FLAG_ACTIVITY_NEW_TASK, so the home screen
            // opens in its own task.
            intent.setFlags(268435456);
            intent.addCategory("android.intent.category.HOME");
            activity.startActivity(intent);
        } catch (Throwable th) {
            Log.d(activity.getClass().getSimpleName(), "goHome exception");
        }
    }
}
