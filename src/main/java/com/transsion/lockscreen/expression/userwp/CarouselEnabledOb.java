/*
 * Turns changes to lockscreen carousel-related settings into calls on one string consumer. A
 * CarouselListener on the magazine manager's wallpaper store filters data keys and forwards the
 * ones that match. When isAndroid11OrLater is false, a content observer on the third-wallpaper
 * settings URI adds notifications with an empty key. A user-switch broadcast re-sends the carousel
 * key. The constructor registers all of these and then fires one notification at once; release()
 * undoes the registrations.
 */
package com.transsion.lockscreen.expression.userwp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

import app.data.DataBox;
import app.log.DebugLog;
import app.magazine.OsVersionUtil;
import app.magazine.SettingsProviderUtil;

import magazine.MagazineManager;

public class CarouselEnabledOb {
    private static final String TAG = "CarouselEnabledOb";
    private static final String ACTION_USER_SWITCHED = "android.intent.action.USER_SWITCHED";
    private static final String EXTRA_USER_HANDLE = "android.intent.extra.user_handle";
    private static final int USER_ALL = -1;

    private CarouselListener mCarouselListener;
    private final MagazineManager mMagazineMgr;
    /**
     * Strong reference that keeps the callback reachable while this object lives, since both
     * listeners hold it only weakly.
     */
    private final Consumer<String> mCarouselConsumer;
    private ThirdWpShownOb mThirdWpShownOb;
    private final BroadcastReceiver mUserSwitchedOb;

    public CarouselEnabledOb(MagazineManager mgr, Consumer<String> callback) {
        mMagazineMgr = mgr;
        mCarouselConsumer = callback;
        mCarouselListener = new CarouselListener(callback);
        mMagazineMgr.getWallpaperStore().addListener(mCarouselListener);
        if (!OsVersionUtil.isAndroid11OrLater) {
            mThirdWpShownOb = new ThirdWpShownOb(mCarouselConsumer);
            // Registered only when isAndroid11OrLater is false; passing true also delivers changes
            // for URIs below thirdWallpaperShowUri.
            mMagazineMgr.getContext().getContentResolver().registerContentObserver(SettingsProviderUtil.thirdWallpaperShowUri, true, mThirdWpShownOb);
        }
        mUserSwitchedOb = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_USER_SWITCHED.equals(intent.getAction())) {
                    // If the extra is missing, USER_ALL (-1) is logged; the handle is only logged,
                    // and every switch triggers the same re-notification.
                    Log.d(TAG, "ACTION_USER_SWITCHED:" + intent.getIntExtra(EXTRA_USER_HANDLE, USER_ALL));
                    changeSelf();
                }
            }
        };
        mMagazineMgr.getContext().registerReceiver(mUserSwitchedOb, new IntentFilter(ACTION_USER_SWITCHED));
        // Runs after all registrations so the consumer gets the current state once at start, as if
        // the carousel key had changed.
        changeSelf();
        Log.d(TAG, "new:" + mCarouselListener + " ctx:" + mgr);
    }

    /**
     * Replays the carousel key through the listener's filter, so the consumer receives
     * "mgz_lockscreen_carousel_enabled"; after release() this does nothing because the listener is
     * null.
     */
    public void changeSelf() {
        if (mCarouselListener != null) {
            mCarouselListener.onDataChanged("mgz_lockscreen_carousel_enabled");
        }
    }

    /**
     * Each registration is undone only if it exists; the listener and content observer fields are
     * nulled so a later call skips them.
     */
    public void release() {
        Log.d(TAG, "release:" + mCarouselListener + " ctx:" + mMagazineMgr);
        if (mMagazineMgr != null && mCarouselListener != null) {
            mMagazineMgr.getWallpaperStore().removeListener(mCarouselListener);
            mCarouselListener = null;
        }
        if (mMagazineMgr != null && mThirdWpShownOb != null) {
            mMagazineMgr.getContext().getContentResolver().unregisterContentObserver(mThirdWpShownOb);
            mThirdWpShownOb = null;
        }
        if (mMagazineMgr != null && mUserSwitchedOb != null) {
            mMagazineMgr.getContext().unregisterReceiver(mUserSwitchedOb);
        }
    }

    private static class CarouselListener implements DataBox.DataListener {
        private static final String TAG = "CarouselListener";
        private final WeakReference<Consumer<String>> callbackWeakReference;

        public CarouselListener(Consumer<String> callback) {
            this.callbackWeakReference = new WeakReference<Consumer<String>>(callback);
        }

        @Override
        public void onDataChanged(String key) {
            DebugLog.debug(TAG, "CarouselListener#onDataChanged:" + key);
            // Only these five keys reach the consumer; any other store key is logged and dropped.
            // The key itself is passed on so the consumer can tell which setting changed.
            if ("lockscreen_carousel_enabled_assist_listen".equals(key)
                    || "mgz_lockscreen_carousel_enabled".equals(key)
                    || "lockscreen_ribbon_status".equals(key)
                    || "lockscreen_ribbon_function_switch".equals(key)
                    || "function_switch_enable_twa_land_page".equals(key)
            ) {
                Consumer<String> callback = callbackWeakReference.get();
                // The callback is held weakly, so once it has been collected, notifications are
                // silently dropped.
                if (callback == null) {
                    return;
                }
                callback.accept(key);
            }
        }

    }

    private static class ThirdWpShownOb extends ContentObserver {
        private final WeakReference<Consumer<String>> callbackWeakReference;

        public ThirdWpShownOb(Consumer<String> callback) {
            // new Handler() binds to the constructing thread's Looper, so this constructor needs a
            // thread with a Looper and onChange runs on that thread.
            super(new Handler());
            this.callbackWeakReference = new WeakReference<Consumer<String>>(callback);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            DebugLog.debug(TAG, "ThirdWpShownOb");
            Consumer<String> callback = callbackWeakReference.get();
            if (callback == null) {
                return;
            }
            // The changed URI is not passed on; the consumer gets an empty key and must re-read
            // whatever it needs.
            callback.accept("");
        }

    }
}
