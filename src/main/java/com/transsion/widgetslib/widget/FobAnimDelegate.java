package com.transsion.widgetslib.widget;

import android.animation.ValueAnimator;

/**
 * The colour animation of a foot bar item, with whether it is running backwards (turned back
 * before it ended).
 */
public class FobAnimDelegate {
    private final ValueAnimator mAnimator;
    private boolean mReversed;

    public FobAnimDelegate(ValueAnimator animator) {
        mAnimator = animator;
    }

    public ValueAnimator getAnimator() {
        return mAnimator;
    }

    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    public void cancel() {
        mAnimator.cancel();
    }

    /** Turns the running animation back toward its start. */
    public void reverse() {
        mReversed = !mReversed;
        mAnimator.reverse();
    }

    public boolean isReversed() {
        return mReversed;
    }

    public void setReversed(boolean reversed) {
        mReversed = reversed;
    }
}
