/*
 * Watches horizontal drags on a list and reports them to a guide animator. It reports once per
 * gesture, when the finger first moves past the touch slop, and again when the finger lifts.
 * Nothing is reported unless setGuideAnimatorWrapper has been called, or if the guide was already
 * done at that moment. Every event still goes on to the base RecyclerView, so scrolling behaves
 * normally.
 */
package com.transsion.magazineservice.wallpaper.view.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.aod.GuideAnimatorWrapper;

import app.log.DebugLog;

import app.mainlist.adapter.WallpaperListAdapter;

public class MRecycleView extends RecyclerView {

    private GuideAnimatorWrapper guideAnimatorWrapper;

    /**
     * X of the latest ACTION_DOWN; MOVE events measure their distance from it.
     */
    private float touchStartX;
    /**
     * Set when the slop is first crossed, so the move report fires once per gesture; ACTION_DOWN
     * clears it.
     */
    private boolean hasMoved = false;
    private final int touchSlop;
    /**
     * Read from isScrollGuideDone only when the wrapper is set; it is not refreshed later.
     */
    private boolean guideDisabled = false;

    public MRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Platform slop in pixels for this display, so small finger jitter doesn't count as a
        // drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!guideDisabled) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                hasMoved = false;
                touchStartX = ev.getX();
                DebugLog.debug("MRecycleView", "dispatchTouchEvent ACTION_DOWN");
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (!hasMoved) {
                    if (guideAnimatorWrapper != null) {
                        float diffx = touchStartX - ev.getX();
                        // Direction is ignored: with a slop of 24 and a down at x=300, moving to
                        // 270 (diff 30) reports, while moving to 280 (diff 20) does not.
                        if (Math.abs(diffx) > touchSlop) {
                            DebugLog.debug("MRecycleView", "dispatchTouchEvent ACTION_MOVE");
                            hasMoved = true;
                            // The adapter is cast to WallpaperListAdapter, so this view must hold
                            // that adapter type or the cast throws.
                            guideAnimatorWrapper.onScrollStateChanged(this,
                                    (WallpaperListAdapter) getAdapter(), ev.getAction());
                        }
                    }
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // Lift is reported whether or not the slop was ever crossed.
                if (guideAnimatorWrapper != null) {
                    guideAnimatorWrapper.onScrollStateChanged(this, (WallpaperListAdapter) getAdapter(),
                            ev.getAction());
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setGuideAnimatorWrapper(GuideAnimatorWrapper guideAnimatorWrapper) {
        this.guideAnimatorWrapper = guideAnimatorWrapper;
        // The wrapper must not be null, since it is queried immediately.
        guideDisabled = this.guideAnimatorWrapper.isScrollGuideDone();
    }

}
