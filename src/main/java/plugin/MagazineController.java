package plugin;

import android.view.View;

/**
 * What the system UI calls on the lock-screen library: bind and unbind the lock-screen views and
 * pass on the lock screen's events.
 */
public interface MagazineController {
    boolean bindView(View view);

    boolean unbindView();

    void onLockscreenClicked();

    void onStartGoingToSleep();

    void onWallpaperVisibilityChanged(boolean visibility);
}
