/*
 * Shows a wallpaper that starts slightly enlarged and then animates its scale back to normal size.
 * setWallpaper sets the scale to 1.03 at once and posts startAnimRunnable 350 ms later; that
 * runnable and screen-on both record the current scale in startScale and scaleRange and start one
 * shared ValueAnimator, whose updates move the scale from startScale down to 1.0. Screen-off and
 * detach cancel the animator and, through cancelAnim, post bumpRunnable to restore 1.03 after 300
 * ms, so the next screen-on has a range to settle over. Detach also removes that bump, strips the
 * animator's listeners and drops it, so the next use builds a new one.
 */
package com.transsion.lockscreen.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.DebugLog;

public class AnimWpView extends ImageView {
    /**
     * Created without an explicit looper, so it posts to the looper of the thread that constructs
     * the view; both runnables run there.
     */
    private final Handler handler = new Handler();
    private final Runnable startAnimRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.debug("AnimWpView","Runnable().start()");
            // Reads the scale when the runnable fires, so the animation starts from wherever the
            // view is, not from an assumed 1.03.
            startScale = getScaleX();
            // Example: a start of 1.03 gives a range of 0.03, so fraction 0 keeps 1.03 and
            // fraction 1 lands exactly on 1.0.
            scaleRange = startScale-1.0f;
            getAnimator().setDuration(400).start();
        }
    };

    private ValueAnimator animator;
    /**
     * startScale and scaleRange are written by both start paths and read by every update, so they
     * must be set before start().
     */
    private float startScale;
    private float scaleRange;

    public AnimWpView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimWpView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void cancelAnim(){
        try{
            getAnimator().cancel();
            clearAnimation();
            // Dropping any pending bump first keeps at most one queued, so repeated cancels
            // restart the 300 ms delay instead of stacking.
            if(handler.hasCallbacks(bumpRunnable))
                handler.removeCallbacks(bumpRunnable);

            handler.postDelayed(bumpRunnable,300);
        }catch (Exception e){
            Log.e("AnimWpView","cancelAnim",e);
        }
    }

    private void onAnimUpdate(ValueAnimator anim){
        try{
            float f = (float) anim.getAnimatedValue();
            // Example: start 1.03, range 0.03 and fraction 0.5 give 1.03 - 0.015 = 1.015 on both
            // axes.
            float scale = startScale - scaleRange * f;
            setScaleY(scale);
            setScaleX(scale);
        }catch (Exception e){
            Log.e("AnimWpView","getAnimator",e);
        }
    }

    /**
     * Created on first use and again after each detach; each start sets its own duration, 400 ms
     * after a wallpaper change and 350 ms on screen-on.
     */
    private ValueAnimator getAnimator(){
        if(animator == null){
            animator = ValueAnimator.ofFloat(0f,1f);
            animator.setTarget(this);
            animator.setDuration(350);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(this::onAnimUpdate);
        }
        return animator;
    }

    private final Runnable bumpRunnable = new Runnable() {
        @Override
        public void run() {
            setScaleY(1.03f);
            setScaleX(1.03f);
        }
    };

    public void setWallpaper(Drawable wp, boolean scale){
        DebugLog.debug("AnimWpView","setImageDrawable");
        if(wp != null){
            setImageDrawable(wp);
        }
        if(handler.hasCallbacks(startAnimRunnable)){
            handler.removeCallbacks(startAnimRunnable);
        }
        // Applied at once, before the delay, so the new drawable appears enlarged until the settle
        // animation begins.
        setScaleY(1.03f);
        setScaleX(1.03f);
        // The pending start was removed just above, so only the latest wallpaper change starts the
        // animation.
        handler.postDelayed(startAnimRunnable,350);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(handler.hasCallbacks(startAnimRunnable)){
            handler.removeCallbacks(startAnimRunnable);
        }
        // cancelAnim posts a bump that the next lines remove at once, so no bump survives detach.
        cancelAnim();
        if(handler.hasCallbacks(bumpRunnable)){
            handler.removeCallbacks(bumpRunnable);
        }
        // getAnimator builds an animator if none exists, so this call always has one to strip;
        // clearing the field makes the next use build a fresh one with its update listener.
        getAnimator().removeAllUpdateListeners();
        animator = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        DebugLog.debug("AnimWpView", "w:" + getWidth() + " h:" + getHeight() + " scale:" + getScaleX());
        if(screenState == View.SCREEN_STATE_ON){
            // Screen-on within 300 ms of a cancel removes the bump, so the animation starts from
            // whatever scale the cancel left.
            if(handler.hasCallbacks(bumpRunnable)){
                handler.removeCallbacks(bumpRunnable);
            }
            startScale = getScaleX();
            scaleRange = startScale-1.0f;
            getAnimator().setDuration(350).start();
        }else{
            // On any state other than on, a pending start is dropped and the scale freezes until
            // the bump restores it.
            if(handler.hasCallbacks(startAnimRunnable)){
                handler.removeCallbacks(startAnimRunnable);
            }
            cancelAnim();
        }
    }


    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
    }
}
