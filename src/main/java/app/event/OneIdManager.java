/*
 * Caches the device's OneId identifier once the OneId SDK has been initialised and reports itself
 * enabled.
 */
package app.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.sdk.oneid.OneId;

public abstract class OneIdManager {
    private static boolean initialized = false;
    private static String oneId = "";

    public static String getOneId() {
        if (!TextUtils.isEmpty(oneId)) {
            return oneId;
        }
        if (OneId.isEnabled()) {
            AppHost.logger.debug("OneID isEnable = true");
            // Until initOneId succeeds the value stays empty, so the next call tries again; only a
            // non-empty identifier stays cached.
            oneId = initialized ? OneId.getInstance().getIdentifier() : "";
        }
        return oneId;
    }

    public static void initOneId(Context context, int oneIdTimeout) {
        try {
            OneId.init(context, oneIdTimeout);
            initialized = true;
        } catch (Exception e) {
            AppHost.logger.error(Log.getStackTraceString(e));
        }
    }
}
