/*
 * Draws three dots in a row, centred in the view, and pulses them with a looping linear animator.
 * The animator's value runs from 0 to 3 every 1200 ms, and each frame stores it as the phase and
 * redraws. start creates the animator when the view is attached or set visible, and release drops
 * it when the view is hidden or detached. The guard in start keeps at most one animator alive. The
 * measured size is the dots' natural extent plus padding, resolved against the parent's spec.
 */
package com.transsion.widgetslib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.transsion.widgetslib.R;

/**
 * Three dots that grow and shrink in turn while the view is shown.
 */
public class OSLoadingView extends View {
    private static final int DOT_COUNT = 3;
    private static final long CYCLE_MS = 1200L;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotRadius;
    /**
     * This is the gap between the edges of neighbouring dots, not between their centres.
     */
    private final float mDotSpacing;
    private ValueAnimator mAnimator;
    /**
     * Position in the cycle, from 0 to 3; dot i is at full size when the phase is i + 0.5.
     */
    private float mPhase;

    public OSLoadingView(Context context) {
        this(context, null);
    }

    public OSLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mDotRadius = 3.5f * density;
        mDotSpacing = 6f * density;
        mPaint.setColor(context.getColor(R.color.os_loading_view_dot_color));
    }

    /** The dots' colour, as a colour resource. */
    public void setDotColor(int colorRes) {
        mPaint.setColor(getContext().getColor(colorRes));
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE and GONE both stop the animation. Only calls on this view itself pass through
        // here.
        if (visibility == VISIBLE) {
            start();
        } else {
            release();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching released the animator, so a reattach while visible has to start it again.
        if (getVisibility() == VISIBLE) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    private void start() {
        // Without this guard, repeated VISIBLE calls would stack animators that all invalidate the
        // view.
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, DOT_COUNT);
        mAnimator.setDuration(CYCLE_MS);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mPhase = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    /** Stops the animation; it starts again when the view is shown. */
    public void release() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, at density 2 the radius is 7px and the spacing 12px, so the width is 3*14 +
        // 2*12 = 66px plus padding, and the height is 14px plus padding.
        int width = (int) (DOT_COUNT * 2 * mDotRadius + (DOT_COUNT - 1) * mDotSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mDotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float contentWidth = DOT_COUNT * 2 * mDotRadius + (DOT_COUNT - 1) * mDotSpacing;
        // x starts at the centre of the first dot, with the row of dots centred across the view's
        // width.
        float x = (getWidth() - contentWidth) / 2f + mDotRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            // the dot whose turn it is is full size, the others shrink with their distance from it
            float distance = Math.abs(mPhase - i - 0.5f);
            // Distance wraps around the cycle. For dot 0 at phase 2.9: |2.9 - 0.5| = 2.4, then
            // min(2.4, 0.6) = 0.6, so the scale is 0.76. The first dot is already growing as the
            // last one fades, so the loop shows no jump.
            distance = Math.min(distance, DOT_COUNT - distance);
            // Scale falls to its floor of 0.6 once a dot is one step or more away from the phase.
            float scale = 1f - 0.4f * Math.min(1f, distance);
            canvas.drawCircle(x, y, mDotRadius * scale, mPaint);
            x += 2 * mDotRadius + mDotSpacing;
        }
    }
}
