package com.transsion.widgetslib.util.tranfling;

import android.widget.OverScroller;

import com.transsion.widgetslib.util.Singleton;

import java.lang.reflect.Method;

/**
 * The OS's OverScroller.setTranFlingType(int), which picks the fling curve of a scroller; null on
 * a platform that has no such method.
 */
public class TranFlingHelper {

    public static final Singleton<Method> Method_OverScroller = new Singleton<>(() -> {
        try {
            Method method = OverScroller.class.getDeclaredMethod("setTranFlingType", int.class);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException | SecurityException e) {
            return null;
        }
    });
}
