package com.transsion.widgetslib.anim;

/**
 * A value that chases a target a frame at a time: each {@link #update} covers a share of what is
 * left (the share kept between the min and max speed factors), and the value lands on the target
 * once within half a unit. A new target may be set while it runs; the chase turns without a jump.
 */
public class TrackAnimator {
    private static final float LAND_DISTANCE = 0.5f;

    private float mValue;
    private float mTarget;
    private float mMaxSpeedFractor = 1f;
    private float mMinSpeedFractor = 0f;

    /** Puts the value at v at once. */
    public void set(float v) {
        mValue = v;
    }

    public float getTargValue() {
        return mTarget;
    }

    public void setTargValue(float target) {
        mTarget = target;
    }

    public float getAnimatedValue() {
        return mValue;
    }

    public boolean isRunning() {
        return mValue != mTarget;
    }

    public float getMaxSpeedFractor() {
        return mMaxSpeedFractor;
    }

    public void setMaxSpeedFractor(float maxSpeedFractor) {
        mMaxSpeedFractor = maxSpeedFractor;
    }

    public float getMinSpeedFractor() {
        return mMinSpeedFractor;
    }

    public void setMinSpeedFractor(float minSpeedFractor) {
        mMinSpeedFractor = minSpeedFractor;
    }

    /** Moves one frame toward the target; true while the target is still ahead. */
    public boolean update(float fraction) {
        float share = Math.max(mMinSpeedFractor, Math.min(mMaxSpeedFractor, fraction));
        float left = mTarget - mValue;
        if (Math.abs(left) <= LAND_DISTANCE) {
            mValue = mTarget;
            return false;
        }
        mValue += left * share;
        return isRunning();
    }

    /** Lands on the target now. */
    public void end() {
        mValue = mTarget;
    }
}
