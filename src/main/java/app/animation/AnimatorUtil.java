/*
 * Animates several view properties from one ValueAnimator. createAnimator builds a linear 0-to-1
 * animator of the given length and attaches an AnimationUpdater holding the PropertyTween list. On
 * each frame, the updater turns the elapsed fraction into milliseconds. It maps that time into
 * each tween's own delay and duration window, applies the tween's interpolator, and writes the
 * blended value to the view property. All tweens share one clock but can start and end at
 * different times within it.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class AnimatorUtil {
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    public static ValueAnimator createAnimator(long duration, PropertyTween... propertyTweenArr) {
        ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0F, 1.0F);
        ofFloat.setDuration(duration);
        // Linear timing keeps elapsed time proportional to the fraction; easing is applied per
        // tween instead.
        ofFloat.setInterpolator(LINEAR_INTERPOLATOR);
        ofFloat.addUpdateListener(new AnimationUpdater(propertyTweenArr));
        return ofFloat;
    }

    public static class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
        private final ArrayList tweens;

        public AnimationUpdater(PropertyTween... propertyTweenArr) {
            this.tweens = new ArrayList();
            this.tweens.addAll(Arrays.asList(propertyTweenArr));
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
            float animatedFraction = valueAnimator.getAnimatedFraction();
            float duration = animatedFraction * valueAnimator.getDuration();
            final int size = this.tweens.size() - 1;
            for (int i = size; i >= 0; i--) {
                PropertyTween propertyTween = (PropertyTween) this.tweens.get(i);
                // Clamped local progress, e.g. with delay 150 and duration 350, elapsed 0.65 × 500
                // = 325 gives (325 - 150) / 350 = 0.5; before 150 it stays 0 and after 500 it
                // stays 1.
                float min = Math.min(1.0f, Math.max(0.0f, duration - propertyTween.startDelay) / propertyTween.durationMs);
                float interpolation = propertyTween.interpolator.getInterpolation(min);
                // Linear blend between the endpoints: interpolation 0 yields startValue and 1
                // yields endValue.
                propertyTween.value = (interpolation * propertyTween.endValue) + ((1.0f - interpolation) * propertyTween.startValue);
                propertyTween.property.set(propertyTween.view, Float.valueOf(propertyTween.value));
            }
        }
    }

    public static final class PropertyTween {
        private final float startValue;
        /**
         * Holds the value most recently written to the view, starting at startValue.
         */
        public float value;
        final View view;
        private final float endValue;
        private final float startDelay;
        private final float durationMs;
        private final Interpolator interpolator;
        final Property property;

        public PropertyTween(View view, Property property, float startValue, float endValue, float startDelay, float durationMs, Interpolator interpolator) {
            this.view = view;
            this.property = property;
            this.startValue = startValue;
            this.value = startValue;
            this.endValue = endValue;
            this.startDelay = startDelay;
            this.durationMs = durationMs;
            this.interpolator = interpolator;
        }
    }
}
