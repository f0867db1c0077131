/*
 * Registers a broadcast receiver with no required sender permission, delivering callbacks on
 * BroadcastThread's handler. Any exception is logged and swallowed, so a failed registration is
 * not reported to the caller.
 */
package magazine.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import app.log.DebugLog;
import app.magazine.BroadcastThread;

public abstract class ReceiverCompat {

    public static void registerReceiver(Context context,
                                        BroadcastReceiver receiver,
                                        IntentFilter filter) {
        try {
            // From TIRAMISU on, the receiver is registered as exported; older versions pass flags
            // 0 to the same overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter,
                        null, BroadcastThread.getHandler(), Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter,
                        null, BroadcastThread.getHandler(), 0);
            }
        } catch (Exception e) {
            DebugLog.debugForced("MagazineCompat", "MagazineCompat : " + e.getMessage());
        }
    }
}
