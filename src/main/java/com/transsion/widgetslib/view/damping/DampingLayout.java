package com.transsion.widgetslib.view.damping;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * The scrolling frame of a dialog's message: content longer than the frame scrolls, and a pull
 * past either end shows the over-scroll.
 */
public class DampingLayout extends NestedScrollView {

    public DampingLayout(Context context) {
        this(context, null);
    }

    public DampingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DampingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        setVerticalScrollBarEnabled(true);
    }
}
