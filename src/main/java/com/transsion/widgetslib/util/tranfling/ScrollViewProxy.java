/*
 * Applies a fling type to a ScrollView through reflection. It reads the view's private mScroller
 * field and invokes TranFlingHelper.Method_OverScroller on it with the type. Access and invocation
 * failures are only logged.
 */
package com.transsion.widgetslib.util.tranfling;

import android.util.Log;
import android.widget.ScrollView;

import com.transsion.widgetslib.util.Singleton;
import com.transsion.widgetslib.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScrollViewProxy {

    private static final String TAG = "ScrollViewProxy";

    /**
     * Reflective handle to ScrollView's private mScroller field, obtained through
     * Utils.getDeclaredField.
     */
    public static final Singleton<Field> Field_OverScroller = new Singleton<>(() -> Utils.getDeclaredField(ScrollView.class, "mScroller"));

    public static void setTranFlingType(ScrollView scrollView, int transFlingType) {
        try {
            Field fieldScroller = Field_OverScroller.get();
            Object objectScroller = fieldScroller.get(scrollView);
            Method method = TranFlingHelper.Method_OverScroller.get();
            method.invoke(objectScroller, transFlingType);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.d(TAG, "e:" + e.getMessage());
        }
    }
}
