/*
 * Plays a press-and-release spring on a view by copying one shared FloatValueHolder into the
 * view's scaleX and scaleY. On ACTION_DOWN a press spring moves from the rest value (mStartValue)
 * toward the pressed value (mEndValue), either at once or after mDownAnimDelay through a
 * main-thread Handler and DelayCallback. On UP, CANCEL, or a MOVE that leaves the view or goes
 * past the slop, a release spring moves back to rest. Each spring's end listener records in
 * mCurrentStartValue and mCurrentEndValue where the next spring must begin and aim, so an
 * interrupted spring is picked up mid-way. holdState() and animateToStart() make touches stop
 * driving the springs until resumeAnimation() runs or a release spring completes.
 */
package com.transsion.widgetslib.anim;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.transsion.widgetslib.util.Utils;

import java.lang.ref.WeakReference;

/**
 * Spring scale animation played on a view while it is pressed and released.
 */
public class OSSpringPressSealAnimation implements View.OnTouchListener {
    private static final String TAG = "OSSpringPressSealAnimat";

    private final float mStartValue;
    private final float mEndValue;
    private final float mEndStiffness;
    private final float mStartStiffness;
    private final float mDampingRatio;
    private final float mEndDampingRatio;
    /**
     * Both springs animate this same holder, so a new spring carries on from the value the
     * previous one left behind.
     */
    private final FloatValueHolder mFloatValueHolder;
    private final float mVelocity;
    /**
     * Only a weak reference to the view is kept; once it is cleared, the update listeners cancel
     * their spring on the next frame.
     */
    private WeakReference<View> mViewHolder;

    /**
     * Animation played on press.
     */
    private SpringAnimation startAnimation;
    /**
     * Animation played on release or when the press is abandoned.
     */
    private SpringAnimation endAnimation;
    /**
     * The value the next spring starts from and the value it aims at; only the end listeners and
     * DelayCallback change them after construction.
     */
    private float mCurrentStartValue;
    private float mCurrentEndValue;
    private OnSpringClickListner mClickListener;
    private View.OnTouchListener mOnTouchListener;
    private OnAnimationEndListener mOnAnimationEndListener;
    private OnAnimationUpdateListener mOnAnimationUpdateListener;
    /**
     * These two are created only when a live view was supplied; onTouch and holdState use them
     * only when mDownAnimDelay is positive.
     */
    private Handler mDelayHandler;
    private boolean mForceAnimation;
    private int mDownAnimDelay;
    private Runnable mCallback;
    /**
     * Slop in pixels, compared with the straight-line distance a finger has moved since
     * ACTION_DOWN.
     */
    private float mTouchSlop;

    /**
     * When true, touch events no longer drive the animations.
     */
    private boolean mInterruptAnimation = false;

    private OSSpringPressSealAnimation(OSSpringPressSealAnimation.Builder builder) {
        mStartValue = builder.startValue;
        mEndValue = builder.finalValue;
        mEndStiffness = builder.endStiffness;
        mStartStiffness = builder.startStiffness;
        mDampingRatio = builder.dampingRatio;
        mEndDampingRatio = builder.endDampingRatio;
        mFloatValueHolder = builder.floatValueHolder;
        mVelocity = builder.velocity;
        mViewHolder = builder.viewHolder;

        mClickListener = builder.clickListener;
        mOnTouchListener = builder.onTouchListener;
        mOnAnimationEndListener = builder.onAnimationEndListener;
        mOnAnimationUpdateListener = builder.onAnimationUpdateListener;
        mForceAnimation = builder.forceAnimation;
        mDownAnimDelay = builder.downAnimDelay;
        // The slop is given in dp and defaults to 20 dp; a custom value is truncated to whole dp
        // before conversion, so 12.7 becomes 12 dp, and 20 dp on a 3.0-density screen gives 60 px.
        if (mViewHolder != null) {
            int slop = 20;
            if (builder.touchSlop > 0) {
                slop = (int) builder.touchSlop;
            }
            mTouchSlop = dp2px(slop);
        }


        mCurrentStartValue = mStartValue;
        mCurrentEndValue = mEndValue;

        if (mViewHolder != null && mViewHolder.get() != null) {
            View view = mViewHolder.get();
            // In this branch no touch listener is installed, so nothing is scaled and the click
            // listener is called only once per click, with isDown false; forceAnimation lifts the
            // Utils.VERSION_T_GO condition but not the TalkBack one.
            if ((Utils.VERSION_T_GO && !mForceAnimation) || Utils.isTalkBackMode(view.getContext())) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null) {
                            mClickListener.onClick(v, false);
                        }
                    }
                });
            } else {
                view.setOnTouchListener(this);
            }

            mDelayHandler = new Handler(Looper.getMainLooper());
            mCallback = new DelayCallback(view, this);
        }
    }

    /**
     * Uses the system display metrics rather than the view's own resources, and truncates the
     * result, so 20 dp at density 2.75 gives 55 px.
     */
    static int dp2px(int dp) {
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
        return value;
    }

    /**
     * Creates the release animation.
     *
     * @param startValue start value
     * @param finalValue final value
     * @return the animation
     */
    private SpringAnimation createEndAnimation(float startValue, float finalValue) {
        SpringForce springForce = new SpringForce()
                .setStiffness(mEndStiffness)
                .setDampingRatio(mEndDampingRatio);
        springForce.setFinalPosition(finalValue);

        SpringAnimation animation = new SpringAnimation(mFloatValueHolder);
        animation.setSpring(springForce);
        animation.setStartValue(startValue);
        animation.setStartVelocity(mVelocity);
        animation.setMinimumVisibleChange(0.002f);
        animation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
                // Once the view has been collected, the spring is cancelled instead of writing to
                // a missing view.
                if (mViewHolder == null || mViewHolder.get() == null){
                    if (dynamicAnimation != null && dynamicAnimation.isRunning()){
                        dynamicAnimation.cancel();
                    }
                    return;
                }
                View host = mViewHolder.get();
                host.setScaleX(value);
                host.setScaleY(value);
                if (mOnAnimationUpdateListener != null) {
                    mOnAnimationUpdateListener.onAnimationUpdate(false, dynamicAnimation, value, velocity);
                }
            }
        });

        animation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean b, float value, float velocity) {
                if (!b) {
                    mInterruptAnimation = false;
                    mCurrentStartValue = mStartValue;
                } else {
                    mCurrentStartValue = value;
                }
                mCurrentEndValue = mEndValue;
                if (mOnAnimationEndListener != null) {
                    // regret is passed as it stands at the moment the spring ends, so listeners
                    // can tell an abandoned press from a normal release.
                    mOnAnimationEndListener.onAnimationEnd(false, dynamicAnimation, b, regret, value, velocity);
                }
            }
        });
        return animation;
    }

    /**
     * Creates the press animation.
     *
     * @param startValue start value
     * @param finalValue final value
     * @return the animation
     */
    private SpringAnimation createStartAnimation(float startValue, float finalValue) {
        SpringForce springStrongForce = new SpringForce()
                .setStiffness(mStartStiffness)
                .setDampingRatio(mDampingRatio);
        springStrongForce.setFinalPosition(finalValue);

        SpringAnimation animationStrong = new SpringAnimation(mFloatValueHolder);
        animationStrong.setSpring(springStrongForce);
        animationStrong.setStartValue(startValue);
        animationStrong.setStartVelocity(mVelocity);
        animationStrong.setMinimumVisibleChange(0.002f);
        animationStrong.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
                if (mViewHolder == null || mViewHolder.get() == null){
                    if (dynamicAnimation != null && dynamicAnimation.isRunning()){
                        dynamicAnimation.cancel();
                    }
                    return;
                }
                View host = mViewHolder.get();
                host.setScaleX(value);
                host.setScaleY(value);
                if (mOnAnimationUpdateListener != null) {
                    mOnAnimationUpdateListener.onAnimationUpdate(true, dynamicAnimation, value, velocity);
                }
            }
        });
        animationStrong.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean b, float value, float velocity) {
                // A completed press has reached mEndValue; a cancelled one records where it
                // stopped. The next spring, a release, always aims at rest. For example, a press
                // from 1 toward 0.9 cancelled at 0.93 leaves the start at 0.93 and the target at
                // 1.
                if (!b) {
                    mCurrentStartValue = mEndValue;
                } else {
                    mCurrentStartValue = value;
                }
                mCurrentEndValue = mStartValue;
                if (mOnAnimationEndListener != null) {
                    mOnAnimationEndListener.onAnimationEnd(true, dynamicAnimation, b, regret, value, velocity);
                }
            }
        });
        return animationStrong;
    }

    /**
     * Set when the current press is abandoned by CANCEL or by moving out; it suppresses the click
     * on UP and a second release spring, and it is reset on every ACTION_DOWN.
     */
    boolean regret = false;
    /**
     * Cleared by animateToStart() and set again on every ACTION_DOWN. An UP or CANCEL that reaches
     * the press logic while it is cleared only sets it back, because the release spring has
     * already been played.
     */
    private boolean mActionByUpEvent = true;

    /**
     * Checks whether the straight-line distance from the down point is greater than the slop; a
     * move of 30 px across and 40 px down is 50 px, which exceeds a 48 px slop.
     */
    private boolean judgeDistance(MotionEvent event) {
        if (Math.sqrt(Math.pow(event.getX() - mDownX, 2) + Math.pow(event.getY() - mDownY, 2)) > mTouchSlop) {
            return true;
        } else {
            return false;
        }
    }

    float mDownX;
    float mDownY;

    /**
     * Cancelling a running spring runs its end listener, which records the value where it stopped,
     * so the release spring built here starts from the current scale. If the view is already at
     * rest, no spring runs and touches stay blocked until resumeAnimation().
     */
    public void animateToStart(){
        holdState();
        if (mCurrentStartValue != mStartValue) {
            endAnimation = createEndAnimation(mCurrentStartValue, mStartValue);
            endAnimation.start();
        }
        mActionByUpEvent = false;
    }

    /**
     * Drops any pending delayed press, stops both springs where they are, and makes onTouch pass
     * events straight to the view. Only resumeAnimation() or a completed release spring clears
     * that block.
     */
    public void holdState(){
        if (mDelayHandler != null && mCallback != null && mDownAnimDelay>0) {
            mDelayHandler.removeCallbacks(mCallback);
        }
        if (startAnimation != null && startAnimation.isRunning()) {
            startAnimation.cancel();
        }
        if (endAnimation != null && endAnimation.isRunning()){
            endAnimation.cancel();
        }
        mInterruptAnimation = true;
    }

    @Override
    public  boolean onTouch(View view, MotionEvent event) {
        // The extra listener sees every event first, but its return value is ignored.
        if (mOnTouchListener != null) {
            mOnTouchListener.onTouch(view, event);
        }
        // While interrupted, the view still handles the event itself, so its own click handling
        // keeps working without any scaling.
        if (mInterruptAnimation){
            return view.onTouchEvent(event);
        }

        // Each gesture starts by re-arming the UP handling and recording the down point used by
        // judgeDistance().
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mActionByUpEvent = true;
            mDownX = event.getX();
            mDownY = event.getY();
            if (mDownAnimDelay > 0) {
                mDelayHandler.postDelayed(mCallback, mDownAnimDelay);
            } else {
                // The release spring must be cancelled before the press spring is built, so its
                // end listener first moves mCurrentStartValue to where it stopped and
                // mCurrentEndValue to the pressed value.
                if (endAnimation != null && endAnimation.isRunning()) {
                    endAnimation.cancel();
                }
                startAnimation = createStartAnimation(mCurrentStartValue, mCurrentEndValue);
                startAnimation.start();
            }
            if (mClickListener != null && view != null) {
                // Reports the press on every ACTION_DOWN, even when the press spring is delayed or
                // never starts.
                mClickListener.onClick(view, true);
            }
            regret = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A tap released before the delay runs out removes the pending press, so no scaling
            // happens at all.
            if (mDownAnimDelay > 0) {
                mDelayHandler.removeCallbacks(mCallback);
            }
            if (!mActionByUpEvent) {
                mActionByUpEvent = true;
            } else {
                // Cancelling the press spring records where it stopped and sets the target to
                // rest. A release then runs only if the value has moved away from rest; if a
                // delayed press never started, the value is still mStartValue and nothing plays.
                if (!regret) {
                    // A CANCEL counts as an abandoned press, so no click is reported for it.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        regret = true;
                    }
                    if (startAnimation != null && startAnimation.isRunning()) {
                        startAnimation.cancel();
                    }
                    if (mCurrentStartValue != mStartValue) {
                        endAnimation = createEndAnimation(mCurrentStartValue, mCurrentEndValue);
                        endAnimation.start();
                    }
                }
                // Only an UP that ends a press that was not abandoned reports the click, with
                // isDown false.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mClickListener != null && view != null && !regret) {
                        mClickListener.onClick(view, false);
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            /* Abandon the press once the finger leaves the view or moves farther than the slop. */
            if (event.getX() < 0 || event.getY() < 0 || event.getX() > view.getWidth() || event.getY() > view.getHeight() || judgeDistance(event)) {
                 // Only the first move that abandons the press acts; later moves are ignored until
                 // the next ACTION_DOWN resets regret.
                 if(!regret)
                 {
                     if (mDownAnimDelay > 0) {
                         mDelayHandler.removeCallbacks(mCallback);
                     }
                     regret = true;
                     if (startAnimation != null && startAnimation.isRunning()) {
                         startAnimation.cancel();
                     }
                     if (mCurrentStartValue != mStartValue) {
                         endAnimation = createEndAnimation(mCurrentStartValue, mCurrentEndValue);
                         endAnimation.start();
                     }
                 }
            }
        }
        // The event is always handed on to the view's own onTouchEvent, so pressed state and click
        // handling of the view still run.
        return view.onTouchEvent(event);
    }

    /**
     * Lets touches drive the springs again after holdState() or animateToStart(); it does not move
     * the scale.
     */
    public void resumeAnimation(){
        mInterruptAnimation = false;
    }

    /**
     * isStartAnimation is true for the press spring and false for the release spring; canceled is
     * the end listener's flag.
     */
    public interface OnAnimationEndListener {
        void onAnimationEnd(boolean isStartAnimation, DynamicAnimation animation, boolean canceled, boolean regret, float value, float velocity);
    }

    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(boolean isStartAnimation, DynamicAnimation animation, float value, float velocity);
    }

    /**
     * Defaults: rest value 1, pressed value 0 unless finalValue() is set, stiffness 350 and
     * damping ratio 1.2 for both springs, no start velocity and no delay.
     */
    public static class Builder {
        private float startValue = 1f;
        private float startStiffness = 350f;
        private float endStiffness = 350f;
        private float finalValue;
        private float velocity = 0;
        private float dampingRatio = 1.2f;
        private float endDampingRatio = 1.2f;
        private FloatValueHolder floatValueHolder;
        private WeakReference viewHolder;
        private ViewParent viewParent;
        /**
         * Distance in dp; 0 or less means the 20 dp default.
         */
        private float touchSlop;
        /**
         * Delay in milliseconds, passed to Handler.postDelayed; 0 or less starts the press spring
         * at once on ACTION_DOWN.
         */
        private int downAnimDelay;
        private OnSpringClickListner clickListener;
        private View.OnTouchListener onTouchListener;
        private OnAnimationEndListener onAnimationEndListener;
        private OnAnimationUpdateListener onAnimationUpdateListener;
        /**
         * When true, the Utils.VERSION_T_GO condition no longer switches the view to a plain click
         * listener.
         */
        public boolean forceAnimation;

        public Builder() {
        }

        public Builder startValue(@FloatRange float startValue) {
            this.startValue = startValue;
            return this;
        }

        public Builder finalValue(@FloatRange float finalValue) {
            this.finalValue = finalValue;
            return this;
        }

        public Builder velocity(@FloatRange float velocity) {
            this.velocity = velocity;
            return this;
        }

        public Builder dampingRatio(@FloatRange float dampingRatio) {
            this.dampingRatio = dampingRatio;
            return this;
        }

        public Builder startStiffness(@FloatRange float startStiffness) {
            this.startStiffness = startStiffness;
            return this;
        }

        public Builder endStiffness(@FloatRange float endStiffness) {
            this.endStiffness = endStiffness;
            return this;
        }

        public Builder endDampingRatio(@FloatRange float endDampingRatio) {
            this.endDampingRatio = endDampingRatio;
            return this;
        }

        public Builder view(@NonNull View view) {
            this.viewHolder = new WeakReference(view);
            return this;
        }

        public Builder setViewParent(@NonNull ViewParent viewParent) {
            this.viewParent = viewParent;
            return this;
        }

        /**
         * Distance in dp after which a press is abandoned.
         */
        public Builder setRegretDistance(@FloatRange float touchSlop) {
            this.touchSlop = touchSlop;
            return this;
        }

        public Builder setDownAnimDelay(int downAnimDelay) {
            this.downAnimDelay = downAnimDelay;
            return this;
        }

        public Builder setOnClickListener(@NonNull OnSpringClickListner clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setOnTouchListener(View.OnTouchListener onTouchListener) {
            this.onTouchListener = onTouchListener;
            return this;
        }

        public Builder addOnAnimationEndListener(OnAnimationEndListener onAnimationEndListener) {
            this.onAnimationEndListener = onAnimationEndListener;
            return this;
        }

        public Builder addOnAnimationUpdateListener(OnAnimationUpdateListener update) {
            this.onAnimationUpdateListener = update;
            return this;
        }

        public Builder floatVlaueHolder(@NonNull FloatValueHolder floatValueHolder) {
            this.floatValueHolder = floatValueHolder;
            return this;
        }


        /**
         * Only the value holder is required. Without a view, no listener is attached and no
         * Handler is created, and any spring that does run is cancelled on its first update.
         */
        public OSSpringPressSealAnimation build() {
            if (floatValueHolder == null) {
                throw new IllegalStateException("property == null");
            }
            return new OSSpringPressSealAnimation(this);
        }

        public Builder setForceAnimation(boolean force) {
            this.forceAnimation = force;
            return this;
        }
    }

    public interface OnSpringClickListner {
        void onClick(View host, boolean isDown);
    }


    /**
     * Holds only weak references, so a pending delayed press does not keep the animation object
     * alive; once that object is collected, run() does nothing.
     */
    private static class DelayCallback implements Runnable {
        private WeakReference<View> mHostViewWR;
        private WeakReference<OSSpringPressSealAnimation> mOsSpringPressSealAnimationWR;

        public DelayCallback(@NonNull View view, @NonNull OSSpringPressSealAnimation osSpringPressSealAnimation) {
            mHostViewWR = new WeakReference<>(view);
            mOsSpringPressSealAnimationWR = new WeakReference<>(osSpringPressSealAnimation);
        }


        @Override
        public void run() {
            if (mOsSpringPressSealAnimationWR.get() != null) {
                OSSpringPressSealAnimation osSpringPressSealAnimation = mOsSpringPressSealAnimationWR.get();
                // Cancelling the release spring first lets its end listener record the current
                // value before the press spring is built from it.
                if (osSpringPressSealAnimation.endAnimation != null) {
                    if (osSpringPressSealAnimation.endAnimation.isRunning()) {
                        osSpringPressSealAnimation.endAnimation.cancel();
                    }
                }
                // A spring whose start equals its target would not move, so the target is set back
                // to the pressed value.
                if (osSpringPressSealAnimation.mCurrentStartValue == osSpringPressSealAnimation.mCurrentEndValue) {
                    osSpringPressSealAnimation.mCurrentEndValue = osSpringPressSealAnimation.mEndValue;
                }
                osSpringPressSealAnimation.startAnimation = osSpringPressSealAnimation.createStartAnimation(osSpringPressSealAnimation.mCurrentStartValue, osSpringPressSealAnimation.mCurrentEndValue);
                osSpringPressSealAnimation.startAnimation.start();
            }
        }
    }

}
