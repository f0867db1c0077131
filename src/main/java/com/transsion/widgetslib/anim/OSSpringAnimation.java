/*
 * Builds an androidx SpringAnimation that drives one float property of a view from a start value
 * to a final value, using the spring settings collected by the nested Builder. The Builder's
 * build() checks its inputs, then runs the private constructor, which copies every setting into
 * final fields and immediately calls createAnimation(). The OSSpringAnimation wrapper is used only
 * during construction: build() hands back the bare SpringAnimation, not started, so the caller
 * must call start() on it.
 */
package com.transsion.widgetslib.anim;

import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

public class OSSpringAnimation {
    private SpringAnimation mSpringAnimation;
    private final float mStartValue;
    private final float mFinalValue;
    private final View mView;
    private final FloatPropertyCompat<View> mProperty;
    private final float mStiffness;
    private final float mDampingRatio;
    private final float mVelocity;


    private OSSpringAnimation(Builder builder) {
        mStartValue = builder.startValue;
        mFinalValue = builder.finalValue;
        mView = builder.view;
        mStiffness = builder.stiffness;
        mDampingRatio = builder.dampingRatio;
        mProperty = builder.property;
        mVelocity = builder.velocity;
        createAnimation();
    }


    /**
     * Sets the spring's rest position to mFinalValue, so the animation settles there; the view and
     * property given to the Builder are the target it writes to.
     */
    private OSSpringAnimation createAnimation() {
        SpringForce force = new SpringForce()
                .setStiffness(mStiffness)
                .setDampingRatio(mDampingRatio);
        force.setFinalPosition(mFinalValue);

        mSpringAnimation = new SpringAnimation(mView, mProperty);
        mSpringAnimation.setSpring(force);
        // An explicit start value makes the animation begin from mStartValue (default 1) rather
        // than from the property's current value on the view.
        mSpringAnimation.setStartValue(mStartValue);
        mSpringAnimation.setStartVelocity(mVelocity);
        // This is the step size below which the spring counts as settled, so it ends once
        // movements smaller than 0.002 remain.
        mSpringAnimation.setMinimumVisibleChange(0.002f);

        return this;
    }

    private SpringAnimation getSpringAnimation() {
        return mSpringAnimation;
    }

    public static class Builder {
         /**
          * Defaults: the animation starts at 1, ends at 0 unless finalValue() is called, starts
          * with no velocity, and uses stiffness 350 with damping ratio 1.2; a ratio above 1 is
          * overdamped, so the spring does not overshoot.
          */
         private float startValue = 1f;
         private float finalValue;
         private float velocity = 0;
         private float dampingRatio = 1.2f;
         private float stiffness = 350f;
         private View view;
         private FloatPropertyCompat<View> property;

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

         public Builder stiffness(@FloatRange float stiffness) {
             this.stiffness = stiffness;
             return this;
         }

         public Builder view(@NonNull View view) {
             this.view = view;
             return this;
         }

         public Builder property(@NonNull FloatPropertyCompat<View> property) {
             this.property = property;
             return this;
         }

         /**
          * Fails fast when view or property is unset, since the SpringAnimation constructor needs
          * both; the animation it returns has not been started.
          */
         public SpringAnimation build() {
             if (view == null) {
                 throw new IllegalStateException("view == null");
             } else if (property == null) {
                 throw new IllegalStateException("property == null");
             }
             return new OSSpringAnimation(this).getSpringAnimation();
         }
    }

}
