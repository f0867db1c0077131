// Stand-in for the OS effect engine's bounce over-scroll (com.transsion.effectengine), which no
// public registry serves: the members this tree calls, doing the work they name.
package com.transsion.effectengine.bounceeffect;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives a scrolling view a bounce: dragged on past an end, the view follows the finger at a
 * damped rate, and springs back when let go.
 */
public class OverScrollDecorHelper {
    /**
     * Both factories wrap the view in a BounceDecor that turns off the platform over-scroll effect
     * and takes over the view's touch listener. On a move that pulls past an end, it shifts the
     * view by 0.4 of the finger's travel, reports the offset to any listener and consumes the
     * event. A pull back past rest snaps the offset to zero and hands the drag back to the view.
     * Release springs the offset to zero over 300 ms.
     */
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    public static IOverScrollDecor setUpOverScroll(RecyclerView view, int orientation, boolean reverseLayout) {
        return new BounceDecor(view, orientation == ORIENTATION_HORIZONTAL, reverseLayout);
    }

    public static IOverScrollDecor setUpOverScroll(ScrollView view) {
        return new BounceDecor(view, false, false);
    }

    private static final class BounceDecor implements IOverScrollDecor, View.OnTouchListener {
        private static final float DAMPING = 0.4f;
        private static final long BACK_DURATION_MS = 300L;

        private final View mView;
        private final boolean mHorizontal;
        private final boolean mReverse;
        private IOverScrollListener mListener;
        private ValueAnimator mBackAnimator;
        private float mLastPos = Float.NaN;
        private float mOffset;

        BounceDecor(View view, boolean horizontal, boolean reverse) {
            mView = view;
            mHorizontal = horizontal;
            mReverse = reverse;
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
            view.setOnTouchListener(this);
        }

        @Override
        public void setOverScrollListener(IOverScrollListener listener) {
            mListener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float pos = mHorizontal ? event.getX() : event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    cancelBack();
                    mLastPos = pos;
                    return false;
                case MotionEvent.ACTION_MOVE: {
                    if (Float.isNaN(mLastPos)) {
                        mLastPos = pos;
                        return false;
                    }
                    float delta = pos - mLastPos;
                    mLastPos = pos;
                    boolean atStart = !canScroll(mReverse ? 1 : -1);
                    boolean atEnd = !canScroll(mReverse ? -1 : 1);
                    float direction = mReverse ? -delta : delta;
                    if (mOffset == 0 && !(atStart && direction > 0) && !(atEnd && direction < 0)) {
                        return false;
                    }
                    float next = mOffset + direction * DAMPING;
                    // a pull that comes back past the rest position hands the drag to the view
                    if (mOffset != 0 && Math.signum(next) != Math.signum(mOffset)) {
                        next = 0;
                    }
                    setOffset(next);
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mLastPos = Float.NaN;
                    if (mOffset != 0) {
                        springBack();
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }

        private boolean canScroll(int direction) {
            return mHorizontal ? mView.canScrollHorizontally(direction) : mView.canScrollVertically(direction);
        }

        private void setOffset(float offset) {
            mOffset = offset;
            float translation = mReverse ? -offset : offset;
            if (mHorizontal) {
                mView.setTranslationX(translation);
            } else {
                mView.setTranslationY(translation);
            }
            if (mListener != null) {
                mListener.onOverScrollUpdated(offset);
            }
        }

        private void springBack() {
            mBackAnimator = ValueAnimator.ofFloat(mOffset, 0f);
            mBackAnimator.setDuration(BACK_DURATION_MS);
            mBackAnimator.setInterpolator(new DecelerateInterpolator());
            mBackAnimator.addUpdateListener(a -> setOffset((float) a.getAnimatedValue()));
            mBackAnimator.start();
        }

        private void cancelBack() {
            if (mBackAnimator != null) {
                mBackAnimator.cancel();
                mBackAnimator = null;
            }
        }
    }
}
