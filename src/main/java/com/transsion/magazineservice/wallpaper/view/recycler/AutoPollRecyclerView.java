/*
 * A RecyclerView subclass that stores a scroll distance and answers every touch dispatch with
 * false without handing it to the base class.
 */
package com.transsion.magazineservice.wallpaper.view.recycler;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class AutoPollRecyclerView extends RecyclerView {
    private int scrollDistance;

    protected AutoPollRecyclerView() {
        super(null);

    }

    public interface OnPictureChangeListener {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super means neither this view nor its children ever get
        // the event.
        return false;
    }

    public void setOnPictureChangeListener(OnPictureChangeListener listener) {

    }

    public void setScrollDistance(int scrollDistance) {
        this.scrollDistance = scrollDistance;
    }
}
