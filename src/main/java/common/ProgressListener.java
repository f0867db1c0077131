package common;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's memory size, read by the mapping SDK's Utils.isAboveOneGBRom. Not a progress
 * callback: the name is the one its caller uses.
 */
public abstract class ProgressListener {

    /**
     * Total RAM in MiB, or 0 when the activity manager is not available.
     */
    public static long getMemorySizeMb(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem / (1024 * 1024);
    }
}
