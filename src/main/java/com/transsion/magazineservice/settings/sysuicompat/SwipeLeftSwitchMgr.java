/*
 * Manages the swipe-left switch shared with the system UI. Feature support and the default value
 * come once from system properties. SwitchOb watches a Global setting and reports whether its
 * value is 1 to a Callback. changeSwipeLeftSwitch and sendSwipeSwitchBroadcastToSysUi broadcast
 * the state to the system UI. observeSwitch registers the observer and releaseSwitch unregisters
 * it, so the two calls should be paired.
 */
package com.transsion.magazineservice.settings.sysuicompat;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import app.log.DebugLog;
import app.utils.LockScreenSettings;
import com.transsion.magazineservice.dumper.Dumper.SystemProperties;

import java.lang.ref.WeakReference;

public class SwipeLeftSwitchMgr {

    private static final String TAG = "SwipeLeftSwitchMgr";

    /**
     * True only when the property reads exactly "1"; it is read once when the class loads.
     */
    public static final boolean FEATURE_SWIPE_LEFT_SUPPORT = "1".equals(SystemProperties.get("ro.os_mgz_service_feature_swipe", "0"));

    /**
     * Used as the setting's value when the Global key has never been written: 1 if the property is
     * "1", otherwise 0.
     */
    public static final int MAGAZINE_SCENE_SWIPE_ENABLE_DEF = "1".equals(SystemProperties.get("ro.os_mgz_service_swipe_enable", "0")) ? 1 : 0;

    public static final String MAGAZINE_SCENE_SWIPE_ENABLE = "magazine_service_swipe_enable";
    private static final Uri MAGAZINE_SCENE_SWIPE_ENABLE_URI =
            Settings.Global.getUriFor(MAGAZINE_SCENE_SWIPE_ENABLE);

    /**
     * 给SysUi
     */
    public static final String BROADCAST_MAGAZINE_SWIPE_ENABLE = "com.transsion.magazineservice.magazine.swipe.enable";
    public static final String BROADCAST_MAGAZINE_SWIPE_ENABLE_VAL = "swipe_enable";


    private final View mSwitcher;

    private final SwitchOb mSwitchOb;
    private final Callback mCallback;

    public SwipeLeftSwitchMgr(@NonNull View switcher, @NonNull Callback callback) {
        mSwitcher = switcher;
        mCallback = callback;
        // new Handler() binds to the constructing thread's Looper, so change callbacks run on that
        // thread, and construction needs a thread that has a Looper.
        mSwitchOb = new SwitchOb(switcher, callback, new Handler());
    }

    /**
     * The flag is always stored in the data box as 1 or 0 first, even with a null context or an
     * unsupported feature. The broadcast is sent only when both checks pass.
     */
    public static void changeSwipeLeftSwitch(Context context, boolean enable) {
        // save
        LockScreenSettings.getDataBox().putInt("mgz_is_open_app", enable ? 1 : 0);

        // sendBroadcast
        if (context == null || !FEATURE_SWIPE_LEFT_SUPPORT) {
            return;
        }
        Log.d(TAG, "sendSwipeSwitchBroadcastToSysUi:" + enable);
        Intent intent = new Intent();
        intent.setAction(BROADCAST_MAGAZINE_SWIPE_ENABLE);
        intent.putExtra(BROADCAST_MAGAZINE_SWIPE_ENABLE_VAL, enable);
        context.sendBroadcast(intent);
    }

    /**
     * Descendant URIs are observed too. Passing true calls onChange at once, so the callback gets
     * the current value without waiting for a change. Every call registers again, so each call
     * needs its own releaseSwitch.
     */
    public void observeSwitch(boolean enable) {
        mSwitcher.getContext().getContentResolver().registerContentObserver(
                MAGAZINE_SCENE_SWIPE_ENABLE_URI,
                true,
                mSwitchOb
        );
        if (enable) {
            mSwitchOb.onChange(true);
        }
    }

    public void releaseSwitch() {
        mSwitcher.getContext().getContentResolver().unregisterContentObserver(mSwitchOb);
    }

    /**
     * For SysUi
     */
    public void sendSwipeSwitchBroadcastToSysUi(boolean enable) {
        // Unlike the static variant, this sends the broadcast without checking the feature flag
        // and without storing the value.
        Log.d(TAG, "sendSwipeSwitchBroadcastToSysUi:" + enable);
        Intent intent = new Intent();
        intent.setAction(BROADCAST_MAGAZINE_SWIPE_ENABLE);
        intent.putExtra(BROADCAST_MAGAZINE_SWIPE_ENABLE_VAL, enable);
        mSwitcher.getContext().sendBroadcast(intent);
    }


    public static class SwitchOb extends ContentObserver {

        private static final String TAG = "SwitchOb";

        /**
         * Weak references keep the registered observer from holding the view and callback alive.
         * Once either is collected, onChange does nothing.
         */
        private final WeakReference<View> mWeakView;
        private final WeakReference<Callback> mWeakCallback;


        public SwitchOb(View switcher, Callback callback, Handler handler) {
            super(handler);
            mWeakView = new WeakReference<>(switcher);
            mWeakCallback = new WeakReference<>(callback);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            DebugLog.debug(TAG, "MAGAZINE_SCENE:" + MAGAZINE_SCENE_SWIPE_ENABLE);
            View switcher = mWeakView.get();
            Callback callback = mWeakCallback.get();
            if (switcher == null || callback == null) {
                return;
            }
            // Falls back to the property default when the key is unset. Only 1 counts as enabled,
            // so a stored 2 reports false.
            int sceneAllowType = Settings.Global.getInt(switcher.getContext().getContentResolver(),
                    MAGAZINE_SCENE_SWIPE_ENABLE, MAGAZINE_SCENE_SWIPE_ENABLE_DEF);
            Log.d(TAG, "MAGAZINE_SCENE:" + sceneAllowType);
            callback.onSceneSwitchChanged(sceneAllowType == 1);
        }
    }

    public interface Callback {

        void onSceneSwitchChanged(boolean enable);
    }

}
