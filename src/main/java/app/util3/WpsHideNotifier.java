/*
 * Broadcasts the hide-changed action with the given id in the WP_ID extra, and does nothing when
 * the id is null or empty or the context is null.
 */
package app.util3;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class WpsHideNotifier {

    public static void sendWpsHideBroadcast(Context context, String wpsId) {
        if (TextUtils.isEmpty(wpsId) || context == null) {
            return;
        }
        Intent intent = new Intent("com.transsion.magazineservice.wps.hide.changed");
        intent.putExtra("WP_ID", wpsId);
        context.sendBroadcast(intent);
    }
}
