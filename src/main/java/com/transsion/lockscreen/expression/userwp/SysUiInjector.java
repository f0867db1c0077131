/*
 * Attaches a lock-wallpaper observer to a view by storing itself as the view's tag, so each view
 * carries at most one injector. Before attaching, the existing tag is accepted only if it is empty
 * or an object whose class has this class's name. Such an old injector is closed first so its
 * observer is released. close() shuts down whichever observer was created.
 */
package com.transsion.lockscreen.expression.userwp;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import java.util.function.Consumer;

import app.magazine.OsVersionUtil;

import app.lockscreen.UserActionRecorder;

import magazine.MagazineManager;

public class SysUiInjector implements AutoCloseable {
    private static final String TAG = "SysUiInjector";

    private UserLockWpObserver mUserLockWpObserver;
    private UserLockWpObserverV mUserLockWpObserverV;

    private boolean canInject(Object old) {
        // Compares class names rather than classes, so an injector loaded by a different class
        // loader still counts as replaceable; a tag of any other type blocks injection.
        boolean ok = old == null || TextUtils.equals(old.getClass().getName(), SysUiInjector.class.getName());
        Log.d(TAG, "canInject:" + ok + " old:" + old);
        return ok;
    }

    /**
     * Returns the view's grandparent when it is a ViewGroup, otherwise null, including when the
     * view has no parent.
     */
    public static ViewGroup findSysUiHolder(@NonNull View onePanelView) {
        ViewParent parent = onePanelView.getParent();
        ViewParent parentParent = null;
        if (parent != null) {
            parentParent = parent.getParent();
        }
        Log.d(TAG, "findSysUiHolder:" + parentParent);
        if (parentParent instanceof ViewGroup) {
            return (ViewGroup) parentParent;
        }
        return null;
    }

    @Override
    public void close() throws Exception {
        if (mUserLockWpObserver != null) {
            try {
                // Each close is wrapped separately so a failure in one observer still lets the
                // other be closed; errors are only printed, never rethrown.
                mUserLockWpObserver.close();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        if (mUserLockWpObserverV != null) {
            try {
                mUserLockWpObserverV.close();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public void injectTo(View target, Consumer<String> consumer, UserActionRecorder recorder, MagazineManager ctx) {
        if (target == null) {
            Log.e(TAG, "inject error: target is null");
            return;
        }
        Log.d(TAG, "inject " + System.identityHashCode(this) + "@" + this.getClass().getClassLoader() + System.identityHashCode(this.getClass().getClassLoader()) + " to " + System.identityHashCode(target) + "@" + target.getClass().getClassLoader() + System.identityHashCode(target.getClass().getClassLoader()));
        Object old = target.getTag();
        if (canInject(old)) {
            if (old instanceof AutoCloseable) {
                Log.d(TAG, "inject detect old:" + System.identityHashCode(old) + " " + old.getClass().getName() + "@ClassLoader" + System.identityHashCode(old.getClass().getClassLoader()));
                try {
                    ((AutoCloseable) old).close();
                } catch (Throwable throwable) {
                    Log.d(TAG, "inject detect old:" + System.identityHashCode(old) + " close error");
                }
            }
            // The tag is set before the observer is built, so the view already points at this
            // injector even if construction throws.
            target.setTag(this);
            // Only one of the two observer fields is filled per injection, chosen by the OS
            // version flag.
            if (OsVersionUtil.isAboveAndroid14) {
                mUserLockWpObserverV = new UserLockWpObserverV(target.getContext(), consumer, recorder, ctx);
            } else {
                mUserLockWpObserver = new UserLockWpObserver(target.getContext(), consumer, recorder, ctx);
            }
        }
    }

}
