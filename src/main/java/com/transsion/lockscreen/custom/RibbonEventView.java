/*
 * A touch-handling layout paired with the ribbon: it reports press and release to an
 * OnDownCancelListener, follows the ribbon's vertical translation and scale, and refuses gestures
 * while a platform date view is shown in the window. Date views are collected by a recursive walk
 * of the root hierarchy of the view given to setRootView; a night-mode change only flags the list,
 * which is rebuilt on the next ACTION_DOWN. The listener must be set before the first touch, since
 * dispatchTouchEvent calls it directly.
 */
package com.transsion.lockscreen.custom;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.resids.LsResIds;

import app.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

import app.magazine.RtlUtils;

import config.DebugFlags;

public class RibbonEventView extends LinearLayout {

    private float downY;
    private boolean isDown = false;
    private boolean blockTouch = false;
    private ObjectAnimator scaleYAnimator;
    private ObjectAnimator translationAnimator;

    private OnDownCancelListener listener;
    private int currentTranY;
    private boolean nightMode;
    /**
     * Set by onConfigurationChanged when night mode flips and cleared by isControlViewShown when
     * it rebuilds the list.
     */
    private boolean needFindViews;
    private View eventView;
    private View rootView;
    /**
     * Holds every view whose class name matches the platform date view, refilled by
     * findControlViews.
     */
    private final List<View> controlViews = new ArrayList<>(3);

    public RibbonEventView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RibbonEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RibbonEventView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        nightMode = RtlUtils.isNightMode(getContext());
    }

    /**
     * Depth-first walk that matches by exact class name, so subclasses are not matched; every
     * ViewGroup is descended into, matched or not.
     */
    private void collectControlViews(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View view = parent.getChildAt(i);
            if (view != null) {
                if ("com.android.systemui.statusbar.policy.DateView".equals(view.getClass().getName())) {
                    controlViews.add(view);
                }
                if (view instanceof ViewGroup) {
                    collectControlViews((ViewGroup)view);
                }
            }
        }
    }

    /**
     * The list is cleared only when a ViewGroup root is found, so a null target keeps the previous
     * list.
     */
    public void findControlViews(View targetView) {
        if (targetView == null) return;
        final View root = targetView.getRootView();
        if (root instanceof ViewGroup) {
            controlViews.clear();
            collectControlViews((ViewGroup) root);
            DebugLog.debug("RibbonEventView", "findControlViews view=" + controlViews);
        }
    }

    /**
     * Returns true at the first collected view that is shown; an empty list gives false, leaving
     * touches unblocked.
     */
    public boolean isControlViewShown() {
        if (needFindViews) {
            needFindViews = false;
            findControlViews(rootView);
        }
        boolean shown = false;
        for (View view : controlViews) {
            Log.d("RibbonEventView", "#mgz#  isControlViewShown view:" + view);
            shown = shown || view.isShown();
            if (shown) {
                break;
            }
        }
        Log.d("RibbonEventView", "#mgz#  isControlViewShown shown:" + shown + " mControlViews:" + controlViews.size());
        return shown;
    }

    /**
     * Example: target 120 with isLeft moves to -120. currentTranY changes only in the animated
     * branch, so after an immediate jump a later animated call to the same target still runs.
     */
    public void updateTranslation(boolean willFixed, int targetTranY, boolean isLeft) {   // isLeft: translate to the negated target
        DebugLog.debug("RibbonEventView", "mRibbonEventView---targetTranY:" + targetTranY + "---currentY:" + currentTranY);
        if(currentTranY == targetTranY) {
            return;
        }

        if(willFixed) {
            currentTranY = targetTranY;
            DebugLog.debug("RibbonEventView", "mRibbonContent---ObjectAnimator start:");
            if(translationAnimator == null) {
                translationAnimator = ObjectAnimator.ofFloat(this, "translationY", currentTranY, targetTranY);
                translationAnimator.setDuration(RibbonContentView.animDuration);
            }

            // Starting from the current translationY keeps an interrupted move continuous.
            translationAnimator.setFloatValues(getTranslationY(), isLeft ? -targetTranY : targetTranY);
            if(translationAnimator.isRunning()) {
                translationAnimator.cancel();
            }
            translationAnimator.start();

            if(DebugFlags.alwaysExpanded) return;
            if(scaleYAnimator == null) {
                scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 1.0f);
                scaleYAnimator.setDuration(RibbonContentView.animDuration);
            }
            // Target 0 grows the view from CornerBackView.minScale to 1; any other target shrinks
            // it the other way, matching the ribbon's expanded and collapsed states.
            if(targetTranY == 0) {
                scaleYAnimator.setFloatValues(CornerBackView.minScale, 1.0f);
            }else {
                scaleYAnimator.setFloatValues(1.0f, CornerBackView.minScale);
            }
            scaleYAnimator.start();
        }else {
            DebugLog.debug("RibbonEventView", "mRibbonEventView---no animate start");
            setTranslationY(isLeft ? -targetTranY : targetTranY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The block decision is made once per gesture at ACTION_DOWN; returning false there means
        // this view receives none of the rest of that gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {  //findViews in case of Night mode change
            if (isControlViewShown()) {
                blockTouch = true;
            } else {
                blockTouch = false;
            }
        }
        if (blockTouch){
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DebugLog.debug("RibbonEventView", "ACTION_DOWN");
                isDown = true;
                downY = event.getRawY();
                listener.onDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement is measured on raw screen Y, e.g. down at 500 and move to 516 gives 16,
                // above 15, so the press is cancelled once and isDown prevents repeats.
                float offsetY = Math.abs(downY - event.getRawY());
                boolean isMove = offsetY > 15;
                DebugLog.debug("RibbonEventView", "ACTION_MOVE isDown:" + isDown + "-----isMove : " + isMove);
                if(isDown && isMove){
                    isDown = false;
                    listener.onCancel();
                }
                break;
            case MotionEvent.ACTION_UP:
                DebugLog.debug("RibbonEventView", "ACTION_UP");
                // Up always reports a cancel, even when a move already did, so onCancel can arrive
                // twice in one gesture.
                listener.onCancel();
                break;
            case MotionEvent.ACTION_CANCEL:
                DebugLog.debug("RibbonEventView", "ACTION_CANCEL");
                // Only reported if the press has not already been cancelled by movement.
                if (isDown) {
                    listener.onCancel();
                }
                break;
        }
        // Children still receive the event after the listener has been told.
        return super.dispatchTouchEvent(event);
    }

    /**
     * The event view is looked up once and cached for later calls.
     */
    public void setEventVisible(boolean visible) {
        if (eventView == null) {
            eventView = findViewById(LsResIds.event_view);
        }
        RtlUtils.setVisibility(eventView, visible?VISIBLE:GONE);
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only a change in night mode matters here; the date view list is rebuilt lazily on the
        // next press.
        super.onConfigurationChanged(newConfig);
        boolean isNightMode = RtlUtils.isNightMode(getContext());
        if (nightMode != isNightMode) {
            Log.d("RibbonEventView", "#mgz# mIsNightMode change");
            nightMode = isNightMode;
            needFindViews = true;
        }
    }

    public void setOnDownCancelListener(OnDownCancelListener listener) {
        this.listener = listener;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public void setVisibility(int visibility) {
        DebugLog.debug("RibbonEventView", "setVisibility:"+visibility);
        super.setVisibility(visibility);
    }

    public interface OnDownCancelListener {
        void onDown();
        void onCancel();
    }
}
