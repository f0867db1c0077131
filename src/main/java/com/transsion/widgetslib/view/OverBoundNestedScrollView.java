package com.transsion.widgetslib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * A nested scroll view that shows its over-scroll at both ends, also where its content fits.
 */
public class OverBoundNestedScrollView extends NestedScrollView {

    public OverBoundNestedScrollView(Context context) {
        this(context, null);
    }

    public OverBoundNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverBoundNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }
}
