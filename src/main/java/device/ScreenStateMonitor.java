package device;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.transsion.magazineservice.settings.view.SettingStateLayoutView.ScreenViewCallback;
import com.transsion.magazineservice.wallpaper.ScreenBroadcastReceiverListener;

import app.log.DebugLog;

/**
 * Tells a view's callback when the screen goes off, through the system's screen-off broadcast,
 * which also arrives while the view is not drawn.
 */
public abstract class ScreenStateMonitor {

    /**
     * Returns the registered receiver, the handle for unregister.
     */
    public static ScreenBroadcastReceiverListener register(View view, ScreenViewCallback callback) {
        ScreenBroadcastReceiverListener receiver = new ScreenBroadcastReceiverListener() {
            @Override
            protected void onScreenOff() {
                callback.onScreenState(View.SCREEN_STATE_OFF);
            }
        };
        view.getContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        return receiver;
    }

    public static void unregister(View view, ScreenBroadcastReceiverListener handle) {
        try {
            view.getContext().unregisterReceiver(handle);
        } catch (IllegalArgumentException e) {
            // already unregistered
            DebugLog.debug("ScreenStateMonitor", "unregister: " + e.getMessage());
        }
    }
}
