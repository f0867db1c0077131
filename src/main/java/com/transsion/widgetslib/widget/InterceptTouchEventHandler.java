package com.transsion.widgetslib.widget;

import android.view.MotionEvent;

/**
 * Sees the touch events a layout is about to intercept, to tell its parents whether they may take
 * the gesture.
 */
public interface InterceptTouchEventHandler {
    void handleInterceptTouchEvent(MotionEvent e);
}
