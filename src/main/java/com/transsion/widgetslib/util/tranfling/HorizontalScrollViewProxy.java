/*
 * Applies a fling type to a HorizontalScrollView through reflection. It reads the view's private
 * mScroller field and invokes TranFlingHelper.Method_OverScroller on that object with the type.
 * Access and invocation failures are logged at debug level and otherwise ignored.
 */
package com.transsion.widgetslib.util.tranfling;

import android.util.Log;
import android.widget.HorizontalScrollView;

import com.transsion.widgetslib.util.Singleton;
import com.transsion.widgetslib.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HorizontalScrollViewProxy {

    private static final String TAG = "HorizontalScrollViewProxy";

    /**
     * Reflective handle to HorizontalScrollView's private mScroller field, obtained through
     * Utils.getDeclaredField by the supplier given to Singleton.
     */
    public static final Singleton<Field> Field_OverScroller = new Singleton<>(() -> Utils.getDeclaredField(HorizontalScrollView.class, "mScroller"));

    public static void setTranFlingType(HorizontalScrollView horizontalScrollView, int transFlingType) {
        try {
            Field fieldScroller = Field_OverScroller.get();
            // The same scroller object must be passed as the receiver of the reflected method.
            Object objectScroller = fieldScroller.get(horizontalScrollView);
            Method method = TranFlingHelper.Method_OverScroller.get();
            method.invoke(objectScroller, transFlingType);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.d(TAG, "e:" + e.getMessage());
        }
    }
}
