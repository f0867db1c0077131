/*
 * Applies a fling type to a RecyclerView through two levels of reflection. It reads RecyclerView's
 * private mViewFlinger, then that flinger's mOverScroller, and invokes
 * TranFlingHelper.Method_OverScroller on the scroller with the type. The field lookups are held in
 * Singleton wrappers, and the scroller field depends on the resolved ViewFlinger class. Reflection
 * failures are logged and ignored.
 */
package com.transsion.widgetslib.util.tranfling;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.widgetslib.util.Singleton;
import com.transsion.widgetslib.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RecyclerViewProxy {

    private static final String TAG = "RecyclerViewProxy";

    public static final Singleton<Field> Field_ViewFlinger = new Singleton<>(() -> Utils.getDeclaredField(RecyclerView.class, "mViewFlinger"));

    /**
     * The nested class is named with '$', its binary name, so it can be resolved by name.
     */
    private static final Singleton<Class> CLASS_ViewFlinger = new Singleton<>(() -> Utils.getClass("androidx.recyclerview.widget.RecyclerView$ViewFlinger"));

    /**
     * Resolving this field first requires CLASS_ViewFlinger to resolve.
     */
    public static final Singleton<Field> Field_OverScroller = new Singleton<>(() -> Utils.getDeclaredField(CLASS_ViewFlinger.get(), "mOverScroller"));

    public static void setTranFlingType(RecyclerView recyclerView, int transFlingType) {
        try {
            // Does nothing if either field could not be resolved.
            if (Field_ViewFlinger.get() == null || Field_OverScroller.get() == null) return;
            Field fieldViewFlinger = Field_ViewFlinger.get();
            Object objectViewFlinger = fieldViewFlinger.get(recyclerView);
            Field fieldOverScroller = Field_OverScroller.get();
            // The scroller is read from the flinger instance, not from the RecyclerView itself.
            Object objectOverScroller = fieldOverScroller.get(objectViewFlinger);
            Method method = TranFlingHelper.Method_OverScroller.get();
            method.invoke(objectOverScroller, transFlingType);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.d(TAG, "e:" + e.getMessage());
        }
    }
}
