/*
 * Runs a three-step gesture tutorial overlay. startHandAnimation loops a horizontal hand swipe for
 * step 1. showClickGuide cross-fades to a tap guide where a hand slides diagonally while two
 * images pulse, and showRibbonGuide cross-fades to a ribbon guide that replays the same tap
 * animation on a RibbonLayoutView. Callers move through the steps by calling these in order and
 * read guideStep to know which step is showing. The tap animators live in shared fields so that
 * cancelAnimations can stop them on dismissGuide or on detach.
 */
package com.transsion.magazineservice.wallpaper.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.magazineservice.R;

import app.databox.DataBoxFactory;

import app.log.DebugLog;

public class GestureGuideView extends FrameLayout {

    private ImageView handImage;
    private ImageView clickTopImage;
    private ImageView clickBelowImage;
    private ObjectAnimator clickTopAnimator;
    private ObjectAnimator clickBelowAnimator;

    private LinearLayout guide1Layout;
    private LinearLayout guide2Layout;
    private RelativeLayout guide3Layout;

    private TranslateAnimation handPathAnimation;

    private ImageView clickHandImage;
    private AnimatorSet clickAnimatorSet;
    private ObjectAnimator translateXAnimator;
    private ObjectAnimator translateYAnimator;
    private float clickHandMarginStart;
    private float clickHandMarginTop;

    private ImageView ribbonClickTopImage;
    private ImageView ribbonClickBelowImage;
    private ImageView ribbonClickHandImage;
    private RibbonLayoutView ribbonView;

    /**
     * Starts at 1 and is set to 2 and 3 by the show methods. Nothing here sets it back.
     */
    private int guideStep = 1;

    public GestureGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Each animator is cancelled and then nulled, so the next runClickAnimation builds fresh ones
     * instead of reusing cancelled objects.
     */
    private void cancelAnimations() {
        if (clickAnimatorSet != null) {
            clickAnimatorSet.cancel();
            clickAnimatorSet = null;
        }
        if (translateXAnimator != null) {
            translateXAnimator.cancel();
            translateXAnimator = null;
        }
        if (translateYAnimator != null) {
            translateYAnimator.cancel();
            translateYAnimator = null;
        }
        if (clickBelowAnimator != null) {
            clickBelowAnimator.cancel();
            clickBelowAnimator = null;
        }
        if (clickTopAnimator != null) {
            clickTopAnimator.cancel();
            clickTopAnimator = null;
        }
    }

    /**
     * Fades from 0 to 1 over 1000 ms after a 350 ms delay, then reverses and repeats forever, so
     * one full pulse takes 2000 ms.
     */
    private ObjectAnimator createAlphaAnimator(ImageView imageView) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0F, 1F);
        objectAnimator.setDuration(1000L);
        objectAnimator.setStartDelay(350L);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        return objectAnimator;
    }

    /**
     * Uses the same timing as the alpha pulse but moves the given property from 0 to `to` and
     * back, forever.
     */
    private ObjectAnimator createTranslateAnimator(ImageView imageView, String key, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, key, 0F, to);
        animator.setDuration(1000L);
        animator.setStartDelay(350L);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        return animator;
    }

    private void initViews(Context context) {

        // Inflating with this as the root attaches the layout directly, so the returned view is
        // this view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.view_gesture_guide, this);
        handImage = view.findViewById(R.id.iv_hand);
        clickBelowImage = view.findViewById(R.id.iv_click_below);
        clickTopImage = view.findViewById(R.id.iv_click_top);
        clickHandImage = view.findViewById(R.id.iv_click_hand);

        guide1Layout = view.findViewById(R.id.ll_guide1);
        guide2Layout = view.findViewById(R.id.ll_guide2);
        guide3Layout = view.findViewById(R.id.rl_guide3);

        ribbonClickBelowImage = view.findViewById(R.id.iv_click_ribbon_below);
        ribbonClickTopImage = view.findViewById(R.id.iv_click_ribbon_top);
        ribbonClickHandImage = view.findViewById(R.id.iv_click_ribbon_hand);

        ribbonView = view.findViewById(R.id.guide_ribbon_view);
        // Inside the guide the ribbon uses static blur with a fixed translucent overlay instead of
        // a dynamic one.
        ribbonView.setDynamicBlur(false);
        ribbonView.setShapeBlurViewBgColor(Color.parseColor("#51FC9E93"));


        // These are pixel values. runClickAnimation negates them, so the hand moves left and up by
        // these distances.
        clickHandMarginStart = context.getResources().getDimension(R.dimen.click_hand_margin_start);
        clickHandMarginTop = context.getResources().getDimension(R.dimen.click_hand_margin_top);

    }


    /**
     * Builds the tap timeline. The hand's X and Y moves start together after their own 350 ms
     * delay. after(500) and after(700) add to each pulse's 350 ms delay, so the top image starts
     * fading at about 850 ms and the lower one at about 1050 ms. Every part repeats infinitely, so
     * the set keeps running until it is cancelled.
     */
    private void runClickAnimation(ImageView handImage, ImageView clickBelowImage, ImageView clickTopImage) {

        translateXAnimator = createTranslateAnimator(handImage, "translationX", -clickHandMarginStart);
        translateYAnimator = createTranslateAnimator(handImage, "translationY", -clickHandMarginTop);

        //手出现 遮罩渐变效果
        clickBelowAnimator = createAlphaAnimator(clickBelowImage);
        clickTopAnimator = createAlphaAnimator(clickTopImage);

        clickAnimatorSet = new AnimatorSet();

        clickAnimatorSet.playTogether(translateXAnimator, translateYAnimator);
        clickAnimatorSet.play(clickTopAnimator).after(500L);
        clickAnimatorSet.play(clickBelowAnimator).after(700L);
        clickAnimatorSet.start();


    }

    private void crossFade(final View fadeOutView, final View fadeInView) {

        // The view stays disabled for the whole transition and is re-enabled only when the fade-in
        // finishes, 250 + 1000 = 1250 ms later.
        setEnabled(false);

        fadeOutView.animate().
                alpha(0f).
                setDuration(250).
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The old view is set to GONE before the new one fades in from alpha 0, so
                        // the two never show at the same time.
                        fadeOutView.setVisibility(View.GONE);
                        fadeInView.setAlpha(0f);
                        fadeInView.setVisibility(View.VISIBLE);
                        fadeInView.animate()
                                .alpha(1f).setDuration(1000).
                                setListener(
                                        new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                setEnabled(true);
                                            }
                                        });
                    }
                });

    }

    public void showClickGuide() {
        guideStep = 2;

        crossFade(guide1Layout, guide2Layout);

        // Stops the step-1 swipe. hasEnded stays false for an infinite repeat, so this cancels any
        // swipe that was started.
        if (handPathAnimation != null && !handPathAnimation.hasEnded()) {
            handPathAnimation.cancel();
            handPathAnimation = null;
        }

        // The set repeats forever, so this returns whenever an earlier tap animation has not been
        // cancelled, which stops a second set from stacking on the same images.
        if (clickAnimatorSet != null && clickAnimatorSet.isRunning()) {
            DebugLog.debug("GestureGuideView", "runClickOtherAnimation isRunning");
            return;
        }
        runClickAnimation(clickHandImage, clickBelowImage, clickTopImage);
    }

    public void showRibbonGuide() {
        guideStep = 3;
        crossFade(guide2Layout, guide3Layout);

        // Cancelling the step-2 set makes isRunning false, so the later check passes and
        // runClickAnimation overwrites the fields with animators on the ribbon images.
        if (clickAnimatorSet != null && clickAnimatorSet.isRunning()) {
            clickAnimatorSet.cancel();
        }
        String firstDes = getResources().getString(R.string.mgz_ribbon_des_first);
        String read = getResources().getString(R.string.mgz_read_more);
        ribbonView.setRibbonText(firstDes, read);

        if (clickAnimatorSet != null && clickAnimatorSet.isRunning()) {
            DebugLog.debug("GestureGuideView", "runClickRibbonAnimation isRunning");
            return;
        }
        runClickAnimation(ribbonClickHandImage, ribbonClickBelowImage, ribbonClickTopImage);

    }

    public int getGuideStep() {
        return guideStep;
    }


    /**
     * Hides the whole guide and stores the flag in the DataBox ("MgzSettingsActivity" preferences).
     */
    public void dismissGuide() {
        // Stops the tap animators before the view is hidden, then stores mgz_show_guide as true.
        cancelAnimations();
        setVisibility(View.GONE);
        DataBoxFactory.getDataBox(getContext()).putBoolean("mgz_show_guide", true);
    }


    public void startHandAnimation() {
        // With an infinite repeat, hasEnded stays false after a start, so repeated calls are
        // ignored until showClickGuide cancels the animation and nulls it.
        if (handPathAnimation != null && !handPathAnimation.hasEnded()) {
            DebugLog.debug("GestureGuideView", "animator isRunning");
            return;
        }

        float width = getResources().getDimension(R.dimen.click_hand_width);
        DebugLog.debug("GestureGuideView", "pathWidth: " + width);

        // TranslateAnimation takes absolute pixel deltas. For example, if width were 300 px the
        // hand would slide from 0 to -150 + 45 = -105 px, with no vertical motion.
        handPathAnimation = new TranslateAnimation(0, -width / 2f + 45, 0, 0);
        handPathAnimation.setDuration(1600);
        handPathAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        // RESTART makes the hand jump back to its start every 1600 ms instead of sliding back.
        handPathAnimation.setRepeatMode(TranslateAnimation.RESTART);
        handImage.startAnimation(handPathAnimation);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The infinite animators would otherwise keep running after the view has left the window.
        cancelAnimations();
    }
}
