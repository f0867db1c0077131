/*
 * Animates the icon between the normal and selected colours of its tint list by laying a colour
 * filter over the tint. When the animation ends, it drops the filter and commits the new
 * selection. The running animation is held in a FobAnimDelegate that two methods share:
 * animSelected reverses it on a second call, and setSelected cancels it before the state changes.
 */
package com.transsion.widgetslib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

/**
 * An icon tinted by its tint list, whose change between the normal and the selected tint can be
 * animated ({@link #animSelected()}).
 */
public class OSMaskImageView extends ImageView {
    private FobAnimDelegate mDelegate;

    public OSMaskImageView(Context context) {
        this(context, null);
    }

    public OSMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fades the tint to that of the other selection state, then flips the selection; called again
     * while running, turns back.
     */
    public void animSelected() {
        ColorStateList tint = getImageTintList();
        // With no tint list there is nothing to fade, so the selection flips at once.
        if (tint == null) {
            setSelected(!isSelected());
            return;
        }
        if (mDelegate != null && mDelegate.isRunning()) {
            mDelegate.reverse();
            return;
        }
        // The empty state set gives the unselected colour.
        int normal = tint.getColorForState(new int[0], tint.getDefaultColor());
        // If the tint list has no selected entry, this falls back to the normal colour and the
        // fade shows no change.
        int selected = tint.getColorForState(new int[]{android.R.attr.state_selected}, normal);
        boolean toSelected = !isSelected();
        ValueAnimator animator = ValueAnimator.ofArgb(toSelected ? normal : selected, toSelected ? selected : normal);
        animator.setInterpolator(new PathInterpolator(0.2f, 0f, 0.1f, 1f));
        animator.addUpdateListener(a -> setColorFilter((int) a.getAnimatedValue(), PorterDuff.Mode.SRC_IN));
        FobAnimDelegate delegate = new FobAnimDelegate(animator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs on cancel. When setSelected cancels a fade, this handler may
                // select toSelected first, but the caller's own state is applied right after and
                // wins.
                clearColorFilter();
                // Each reverse toggles the flag. After one turn-back the fade ends on its starting
                // colour and the selection is kept; after a second it runs forward again and the
                // selection flips.
                if (!delegate.isReversed()) {
                    setSelected(toSelected);
                }
            }
        });
        mDelegate = delegate;
        animator.start();
    }

    @Override
    public void setSelected(boolean selected) {
        // Cancelling here stops a running fade from later overwriting the state set now.
        if (mDelegate != null && mDelegate.isRunning()) {
            mDelegate.cancel();
        }
        super.setSelected(selected);
    }
}
