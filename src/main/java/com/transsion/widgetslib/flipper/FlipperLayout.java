package com.transsion.widgetslib.flipper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.widget.InterceptTouchEventHandler;

/**
 * A pager of pages with a row of dots at its foot (inflated from the stub stubDots, see
 * FlipperLayoutHelper.inflateLayoutDot). Inside another scrolling view it keeps the gestures along
 * its own axis. In cyclic mode the first and last pages are copies that close the loop.
 */
public class FlipperLayout extends FrameLayout {
    private final ViewPager2 mViewPager;
    private final InterceptTouchEventHandler mInterceptTouchEventHandler;
    private boolean mCyclic;

    public FlipperLayout(Context context) {
        this(context, null);
    }

    public FlipperLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ViewStub stub = new ViewStub(context, R.layout.os_flipper_layout_dots);
        stub.setId(R.id.stubDots);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.os_space200);
        addView(stub, lp);
        mInterceptTouchEventHandler = new ViewPager2InterceptTouchEvent(mViewPager);
    }

    public ViewPager2 getViewPager() {
        return mViewPager;
    }

    public boolean isCyclic() {
        return mCyclic;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mInterceptTouchEventHandler.handleInterceptTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }
}
