/*
 * A RecyclerView whose flings are clamped to at most 1000 pixels per second in either direction on
 * each axis before the base class runs them.
 */
package com.transsion.magazineservice.wallpaper.view.recycler;

import androidx.recyclerview.widget.RecyclerView;

public class BottomRecyclerView extends RecyclerView {

    /**
     * For example, 2500 becomes 1000, -3000 becomes -1000, and 0 or values already within range
     * pass through unchanged.
     */
    private int clampFling(int velocity) {
       if (velocity > 0) {
           return Math.min(velocity, 1000);
       } else {
           return Math.max(velocity, -1000);
       }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Both axes are clamped on their own, so a diagonal fling can change direction slightly
        // when only one axis is over the limit.
        velocityX = clampFling(velocityX);
        velocityY = clampFling(velocityY);
        return super.fling(velocityX, velocityY);
    }

    protected BottomRecyclerView() {
        super(null);
    }

}
