/*
 * Sets each activity's referrer to the package given to setCaller, before that activity's onCreate
 * runs, by writing Activity's private mReferrer field through reflection. Registered as
 * application lifecycle callbacks, it applies the same caller to every activity launched while
 * registered; only onActivityPreCreated acts.
 */
package com.transsion.magazineservice.wallpaper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

/**
 * The system's part in a launch that the screens check: it gives the started activity its
 * caller's package as referrer before onCreate (Robolectric gives "referrer").
 */
final class CallerHost implements Application.ActivityLifecycleCallbacks {

    /**
     * Null until setCaller is called, and written as it stands, null included.
     */
    private String caller;

    void setCaller(String caller) {
        this.caller = caller;
    }

    @Override
    public void onActivityPreCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        try {
            // If the field is missing or cannot be set, the launch fails with an AssertionError.
            Field field = Activity.class.getDeclaredField("mReferrer");
            field.setAccessible(true);
            field.set(activity, caller);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The remaining callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
