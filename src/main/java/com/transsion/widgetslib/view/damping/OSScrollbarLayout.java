/*
 * Draws a vertical scroll bar over a RecyclerView child, in place of the list's own bar, which
 * setOverScrollView turns off. The list's scroll listener and onOverScrollUpdated only store state
 * and invalidate. dispatchDraw then reads the range, extent and offset from the list, sizes and
 * places the bar along the list's height, and trims it by the stored pull. Nothing is drawn until
 * a RecyclerView is set, or while its content fits.
 */
package com.transsion.widgetslib.view.damping;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A frame around a list that draws the list's scroll bar itself. While the list is pulled past an
 * end (see {@link #onOverScrollUpdated}) the bar shortens at that end, as a spring would.
 */
public class OSScrollbarLayout extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBar = new RectF();
    private final float mBarWidth;
    private final float mMinBarHeight;
    private RecyclerView mScrollView;
    private float mOverScroll;

    public OSScrollbarLayout(Context context) {
        this(context, null);
    }

    public OSScrollbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSScrollbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mBarWidth = 3 * density;
        mMinBarHeight = 12 * density;
        // Black at about 30% alpha.
        mPaint.setColor(0x4D000000);
        setWillNotDraw(false);
    }

    /** The list whose scroll position the bar shows. */
    public void setOverScrollView(View view) {
        // A view that is not a RecyclerView is ignored, and any list set earlier stays in place.
        if (!(view instanceof RecyclerView)) {
            return;
        }
        mScrollView = (RecyclerView) view;
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                invalidate();
            }
        });
    }

    /** The list's current pull past its ends: positive at the top, negative at the bottom. */
    public void onOverScrollUpdated(float delta) {
        mOverScroll = delta;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        RecyclerView list = mScrollView;
        if (list == null) {
            return;
        }
        int range = list.computeVerticalScrollRange();
        int extent = list.computeVerticalScrollExtent();
        // No bar is drawn while the content fits or the list reports no visible extent; this also
        // keeps the division by (range - extent) away from zero.
        if (range <= extent || extent <= 0) {
            return;
        }
        float trackTop = list.getTop();
        float trackHeight = list.getHeight();
        // The bar's share of the track matches the visible share of the content, with
        // mMinBarHeight as a floor. Example: track 1000, range 4000, extent 1000 gives a bar of
        // 250. At offset 1500 of a maximum of 3000, the top is 750 * 0.5 = 375.
        float barHeight = Math.max(mMinBarHeight, trackHeight * extent / range);
        float top = trackTop + (trackHeight - barHeight) * list.computeVerticalScrollOffset() / (range - extent);
        float bottom = top + barHeight;
        // The trim is capped so the bar never drops below its minimum. With a 250 bar and a
        // minimum of 24, a pull of 50 leaves 200, while a pull of 300 stops at 24.
        float squeeze = Math.min(Math.abs(mOverScroll), barHeight - mMinBarHeight);
        // A pull at the top keeps the top edge and shortens the bar from the bottom, and a pull at
        // the bottom does the reverse.
        if (mOverScroll > 0) {
            bottom -= squeeze;
        } else if (mOverScroll < 0) {
            top += squeeze;
        }
        // The bar sits one bar width in from the list's edge on either side: the right edge in
        // left-to-right layouts, the left edge in right-to-left ones.
        float right = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? list.getLeft() + mBarWidth * 2 : list.getRight() - mBarWidth;
        mBar.set(right - mBarWidth, top, right, bottom);
        canvas.drawRoundRect(mBar, mBarWidth / 2, mBarWidth / 2, mPaint);
    }
}
