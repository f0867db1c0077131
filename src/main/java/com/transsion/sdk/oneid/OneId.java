package com.transsion.sdk.oneid;

import android.content.Context;

import app.monitor.AthenaTracker;

/**
 * <p>Description: core class for oneid sdk.</p>
 */
public class OneId {
    static transient boolean enabled = true;
    private static volatile OneId instance;

    private final Context appContext;
    private final IdStore store;

    /**
     * The store and the tracker get the application context, while appContext keeps the context as
     * passed.
     */
    private OneId(final Context context) {
        appContext = context;
        store = IdStore.create(context.getApplicationContext());
        AthenaTracker.register(context.getApplicationContext());
    }

    /**
     * must init app context before start oneid sdk.
     * @param context app context.
     * @param postCount count passed on to the id store.
     */
    public static void init(Context context, int postCount) {
        // Double-checked locking on the volatile field. Only the first call with a non-null
        // context creates the instance; later calls reuse it.
        if (context != null && instance == null) {
            synchronized (OneId.class) {
                if (instance == null) {
                    instance = new OneId(context);
                }
            }
        }
        // throw exception when error occurs.
        if (instance == null || instance.appContext == null || instance.store == null) {
            throw new OneIdException("OneID not init yet");
        }
        // Runs on every init call, so each call configures the store again with the given
        // postCount.
        instance.store.configure(postCount);
    }

    /**
     * get oneid sdk instance for access sdk api.
     * @return oneid instance.
     */
    public static OneId getInstance() {
        // Null until init has created the instance.
        return instance;
    }

    /**
     * determine whether oneid sdk is enabled.
     * @return true if enabled.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * public api to get oneid.
     * @return oneid, or an empty string without a store.
     */
    public String getIdentifier() {
        return store != null ? store.readIdentifier() : "";
    }
}
