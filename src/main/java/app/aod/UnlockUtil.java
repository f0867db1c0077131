/*
 * Asks the system to dismiss the keyguard and reports the outcome through UnlockCallback. If the
 * device is not locked, onSucceeded is called at once. If it is locked, cancel and error map to
 * onFailed and success maps to onSucceeded. A null KeyguardManager ends the call with no callback
 * at all.
 */
package app.aod;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

import app.log.DebugLog;

public abstract class UnlockUtil {

    public static void unlockKeyguard(Context context, UnlockCallback callback) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                boolean first = keyguardManager.isKeyguardLocked();
                DebugLog.debug("UnLockUtil", "isKeyguardLocked:" + first);
                if (first) {
                    // The context must be an Activity here, or the cast throws ClassCastException.
                    // requestDismissKeyguard needs API level 26 or later.
                    keyguardManager.requestDismissKeyguard((Activity) context, new KeyguardManager.KeyguardDismissCallback() {
                        @Override
                        public void onDismissCancelled() {
                            super.onDismissCancelled();
                            DebugLog.debug("UnLockUtil", "onDismissCancelled");
                            if (callback != null) {
                                callback.onFailed();
                            }
                        }

                        @Override
                        public void onDismissError() {
                            super.onDismissError();
                            DebugLog.debug("UnLockUtil", "onDismissError");
                            if (callback != null) {
                                callback.onFailed();
                            }
                        }

                        @Override
                        public void onDismissSucceeded() {
                            super.onDismissSucceeded();
                            DebugLog.debug("UnLockUtil", "onDismissSucceeded");
                            if (callback != null) {
                                callback.onSucceeded();
                            }
                        }
                    });
                } else if (callback != null) {
                    callback.onSucceeded();
                }
            }
    }

    public interface UnlockCallback {
        void onSucceeded();

        /**
         * Empty by default, so callers that only care about success implement just onSucceeded.
         */
        default void onFailed() {

        }
    }
}
