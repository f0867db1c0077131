/*
 * Slides a dock layout up by 72 pixels while fading it and a second view out, or plays the
 * reverse. The three animators and their AnimatorSet are created on first use and shared by both
 * directions; each call only retargets their values. The shown field is true after hide() has run
 * and false after show(). toggle calls show when it is true, and a call made while the set is
 * running is ignored.
 */
package app.aod;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import app.cover.CoverViewHolder;

public class ViewSlideAnimator {
    /**
     * Starts false, so the first toggle calls hide.
     */
    public boolean shown = false;
    private ObjectAnimator slideAnimator;
    private ObjectAnimator fadeAnimator;
    private ObjectAnimator viewFadeAnimator;

    private AnimatorSet animatorSet;

    public void showIfHidden(CoverViewHolder holder, RelativeLayout dockLayout, View view) {
        if (shown) {
            show(holder, dockLayout, view);
        }

    }

    public void toggle(CoverViewHolder holder, RelativeLayout dockLayout, View view) {
        if (shown) {
            show(holder, dockLayout, view);
        } else {
            hide(holder, dockLayout, view);
        }
    }

    private void hide(CoverViewHolder holder, RelativeLayout dockLayout, View view) {
        if (slideAnimator == null) {
            // The 0f start value is replaced by setFloatValues before every start.
            slideAnimator = ObjectAnimator.ofFloat(dockLayout, "translationY", 0f);
            slideAnimator.setDuration(350);
        }
        if (fadeAnimator == null) {
            fadeAnimator = ObjectAnimator.ofFloat(dockLayout, "alpha", 0f);
            fadeAnimator.setDuration(350);
        }
        if (viewFadeAnimator == null) {
            viewFadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f);
            viewFadeAnimator.setDuration(350);
        }
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(slideAnimator, fadeAnimator, viewFadeAnimator);
        }
        // Skipping while the set runs keeps shown in step with the animation that is actually
        // playing.
        if (!animatorSet.isRunning()) {
            // translationY is in pixels: 0 to -72 moves the dock up 72 px while both alphas go
            // from 1 to 0.
            slideAnimator.setFloatValues(0f, -72f);
            fadeAnimator.setFloatValues(1f, 0f);
            viewFadeAnimator.setFloatValues(1f, 0f);
            animatorSet.start();
            if (holder.descAnimatorWrapper == null) {
                holder.descAnimatorWrapper = new DescAnimatorWrapper();
            }
            // The wrapper receives shown as it was before this call flips it.
            holder.descAnimatorWrapper.animate(shown, holder, dockLayout);
            shown = true;
        }
    }

    private void show(CoverViewHolder holder, RelativeLayout dockLayout, View view) {
        if (slideAnimator == null) {
            slideAnimator = ObjectAnimator.ofFloat(dockLayout, "translationY", 0f);
            slideAnimator.setDuration(350);
        }
        if (fadeAnimator == null) {
            fadeAnimator = ObjectAnimator.ofFloat(dockLayout, "alpha", 0f);
            fadeAnimator.setDuration(350);
        }
        if (viewFadeAnimator == null) {
            viewFadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f);
            viewFadeAnimator.setDuration(350);
        }
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(slideAnimator, fadeAnimator, viewFadeAnimator);
        }
        if (!animatorSet.isRunning()) {
            // Reverses hide: the dock returns from -72 px to 0 and both alphas go back to 1.
            slideAnimator.setFloatValues(-72f, 0f);
            fadeAnimator.setFloatValues(0f, 1f);
            viewFadeAnimator.setFloatValues(0f, 1f);
            animatorSet.start();
            if (holder.descAnimatorWrapper == null) {
                holder.descAnimatorWrapper = new DescAnimatorWrapper();
            }
            holder.descAnimatorWrapper.animate(shown, holder, dockLayout);
            shown = false;
        }
    }

}
