/*
 * Fades a view in while moving it from 72 pixels above its place down to its resting position. It
 * uses a 500 ms animator whose two tweens both wait 150 ms and then run for 350 ms on the standard
 * curve. The animator is built on the first start and reused afterwards. Its listener puts the
 * view in the hidden, raised state when the animation begins and in the final state when it ends.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

public class ViewEntranceAnimator {
    private ValueAnimator animator;
    private final View view;

    public ViewEntranceAnimator(View view) {
        this.view = view;
    }

    public void start() {
        // Later calls restart the cached animator instead of stacking another listener.
        if (this.animator == null) {
            AnimatorUtil.PropertyTween alphaTween = new AnimatorUtil.PropertyTween(this.view, View.ALPHA, 0.0F, 1.0F, 150.0F, 350.0F, Interpolators.STANDARD_INTERPOLATOR);
            AnimatorUtil.PropertyTween translationTween = new AnimatorUtil.PropertyTween(this.view, View.TRANSLATION_Y, -72.0F, 0.0F, 150.0F, 350.0F, Interpolators.STANDARD_INTERPOLATOR);
            this.animator = AnimatorUtil.createAnimator(500L, alphaTween, translationTween);
            this.animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Final values are set directly, so the view ends fully shown even if the last
                    // frame fell short, as when the animation is cancelled.
                    ViewEntranceAnimator.this.view.setTranslationY(0.0F);
                    ViewEntranceAnimator.this.view.setAlpha(1.0F);
                    ViewEntranceAnimator.this.view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    // Applies the start state before the first frame; the tweens then hold it
                    // through the 150 ms delay.
                    ViewEntranceAnimator.this.view.setTranslationY(-72.0F);
                    ViewEntranceAnimator.this.view.setAlpha(0.0F);
                    ViewEntranceAnimator.this.view.setVisibility(View.VISIBLE);
                }
            });
        }
        this.animator.start();
    }
}
