/*
 * Slides and fades a cover's description in or out while fading a separate view, running all three
 * 350 ms animators together in one ease-in-out AnimatorSet. The animators and listeners are built
 * lazily on the first call and then reused. Their target views are fixed by that first call, and
 * later calls only change the values and focus state. Visibility is set by the set's listeners:
 * shown at the start of a fade-in, hidden at the end when focus is lost.
 */
package app.aod;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import app.cover.CoverViewHolder;
import app.log.DebugLog;

public class DescAnimatorWrapper {

    /**
     * Drives the fade view's alpha from 0 to 1 on fade-in, or 1 to 0 on fade-out.
     */
    public ValueAnimator progressAnimator;
    private ObjectAnimator translationAnimator;
    private ObjectAnimator alphaAnimator;
    private AnimatorSet animatorSet;
    /**
     * The latest requested focus, read by the listeners when the set starts or ends.
     */
    private volatile boolean currentIsFocus = false;
    /**
     * Direction of the run in progress: true while fading in.
     */
    private boolean startedIsFocus = false;

    public void animate(boolean isFocus, CoverViewHolder viewHolder, RelativeLayout mDesc) {
        // Set first so that listeners of a run already in progress see the newest request.
        currentIsFocus = isFocus;
        View descView = viewHolder.descView;
        View alphaView = viewHolder.fadeView;
        int descLayoutType = viewHolder.descLayoutType;
        if (translationAnimator == null) {
            // The from and to values given here are replaced before every start.
            translationAnimator = ObjectAnimator.ofFloat(descView, "translationY", 0);
            translationAnimator.setDuration(350);
        }
        if (alphaAnimator == null) {
            alphaAnimator = ObjectAnimator.ofFloat(descView, "alpha", 0);
            alphaAnimator.setDuration(350);
        }
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofFloat(0);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float floatValue = (float)animation.getAnimatedValue();
                    alphaView.setAlpha(floatValue);
                }
            });
            progressAnimator.setDuration(350);
        }

        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(translationAnimator, alphaAnimator, progressAnimator);
            // Cubic curve with control points (0.42, 0) and (0.58, 1). Set on the AnimatorSet, it
            // applies to all three children.
            PathInterpolator easeInOut = new PathInterpolator(0.42f, 0, 0.58f, 1);
            animatorSet.setInterpolator(easeInOut);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    DebugLog.debug("DescAnimatorWrapper", "onAnimationEnd mCurrentIsFocus: " + currentIsFocus);
                    // This also fires when the cancel below runs, but then currentIsFocus is true,
                    // so nothing is hidden. If focus is lost during a fade-in, the run finishes
                    // and the views are hidden at its end without fading out.
                    if (!currentIsFocus) {
                        descView.setVisibility(View.INVISIBLE);
                        mDesc.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    DebugLog.debug("DescAnimatorWrapper", "onAnimationStart mCurrentIsFocus: " + currentIsFocus);
                    // A fade-out leaves the views visible until the end listener hides them.
                    if (currentIsFocus) {
                        descView.setVisibility(View.VISIBLE);
                        mDesc.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // While the set is running, a call only updates currentIsFocus, except that regaining focus
        // during a fade-out cancels it and starts the fade-in. The end listener applies the latest
        // focus to visibility.
        if (animatorSet.isRunning() && isFocus && !startedIsFocus) {
            // Cancelling ends the set at once, so the check below starts a new fade-in from a 144
            // offset and alpha 0.
            animatorSet.cancel();
        }
        if (!animatorSet.isRunning()) {
            startedIsFocus = isFocus;
            if (isFocus) {
                progressAnimator.setFloatValues(0, 1);
                // With layout type 0, the view enters from 144 px below (positive translationY).
                // Any other type enters from 144 px above.
                translationAnimator.setFloatValues(descLayoutType == 0 ? 144F : -144f, 0);
                alphaAnimator.setFloatValues(0, 1);
            } else {
                progressAnimator.setFloatValues(1, 0);
                translationAnimator.setFloatValues(0, descLayoutType == 0 ? 144F : -144f);
                alphaAnimator.setFloatValues(1, 0);
            }
            animatorSet.start();
        }
    }

}
