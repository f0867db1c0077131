/*
 * Watches the secure setting "dream_animation_enter_aod" and tells a ProgressListener when it
 * reads 1. registerAodObserver binds an AodObserver to a view and registers it on the application
 * content resolver. The caller keeps the returned observer and later passes that same instance to
 * unregisterAodObserver. The observer holds the view only weakly, so a released view silences it.
 */
package app.aod;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import app.dialog.ProgressListener;
import app.log.DebugLog;
import app.magazine.OsVersionUtil;

import java.lang.ref.WeakReference;

public abstract class AodManager {
    /**
     * Built once when the class loads; registration also watches URIs below it (descendants flag
     * true).
     */
    private static final Uri enterAodUri = Settings.Secure.getUriFor("dream_animation_enter_aod");

    // Returns null when the dream animation setting is not supported.
    public static AodObserver  registerAodObserver(View view, ProgressListener callback) {
        AodObserver aodOb = null;
        if (OsVersionUtil.dreamAnimationSupported) {
            // new Handler() binds to the calling thread's Looper, so onChange runs on that thread;
            // calling this from a thread without a Looper throws.
            aodOb = new AodObserver(view, callback, new Handler());
            // The application context keeps the registration from being tied to the view's
            // activity context.
            ContentResolver cr = view.getContext().getApplicationContext().getContentResolver();
            cr.registerContentObserver(enterAodUri, true, aodOb);
        }
        return aodOb;
    }

    public static void unregisterAodObserver(View view, AodObserver aodOb) {
        Context context = view.getContext().getApplicationContext();
        context.getContentResolver().unregisterContentObserver(aodOb);
    }

    public static class AodObserver extends ContentObserver {
        private final WeakReference viewRef;
        private final ProgressListener callback;

        public AodObserver(View view, ProgressListener callback, Handler handler) {
            super(handler);
            this.viewRef = new WeakReference(view);
            this.callback = callback;
        }

        // Notifies the callback with -1 once the device enters the always-on display.
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            DebugLog.debug("AodManager", "AodOb:" + "dream_animation_enter_aod");
            // Once the view has been collected, notifications are ignored.
            View view = (View)this.viewRef.get();
            if(view != null) {
                Log.d("AodManager", "AodOb:" + "dream_animation_enter_aod" + " callback:" + this.callback );
                if(this.callback != null) {
                    // Reads the current value rather than trusting the notification; an unset
                    // setting reads as 0 and never triggers the callback.
                    int aod = Settings.Secure.getInt(view.getContext().getApplicationContext().getContentResolver(),"dream_animation_enter_aod", 0);
                    Log.d("AodManager", "AodOb:aod:" + aod);
                    if(aod == 1) {
                        this.callback.onProgress(-1);
                    }
                }
            }
        }
    }
}
