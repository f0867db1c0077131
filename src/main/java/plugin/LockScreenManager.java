package plugin;

import android.os.Bundle;
import android.os.HandlerThread;

/**
 * What the system UI hands to the lock-screen library: it hears of wallpaper switches and of the
 * ribbon's height, and lends the thread that the library's service clients run on.
 */
public interface LockScreenManager {
    void notifySysUiWpSwitched(Bundle bundle);

    void notifySysUiWpSwitchedOS145(Bundle bundle);

    void notifySysUiRibbonYChangedOS15(int y);

    HandlerThread getOutHandlerThread();
}
