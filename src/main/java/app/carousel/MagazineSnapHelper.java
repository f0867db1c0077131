/*
 * Adds a parallax hook to pager snapping. On each horizontal scroll step, the scroll listener
 * takes the last two laid-out children as the outgoing and incoming pages. It turns the incoming
 * page's left edge into a 0..1 fraction and hands both holders to the ParallaxCallback. Child
 * attach and detach events call the same callback with fixed fractions, so pages enter or leave in
 * a known state. attachToRecyclerView moves both listeners between RecyclerViews.
 * setParallaxCallback can be called at any time, because each path checks the callback for null.
 */
package app.carousel;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.log.DebugLog;

public class MagazineSnapHelper extends PagerSnapHelper {

    /**
     * Null until setParallaxCallback is called; while it is null, scrolling and attach events
     * produce no transforms.
     */
    private ParallaxCallback callback;
    /**
     * The RecyclerView the listeners are registered on; it is also checked for null before
     * callbacks are made.
     */
    private RecyclerView recyclerView;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Set on any horizontal movement and cleared when scrolling goes idle.
        boolean isScrolling = false;

        // The recyclerView parameter shadows the outer field: holders come from the parameter,
        // while the null check reads the field.
        private void computeAndTranslate(RecyclerView recyclerView, PageViewPair pair, int rvWidth, int dx) {
            DebugLog.debug("MagazineSnapHelper", "computeAndTranslate start#rvWidth:" + rvWidth + " dx:" + dx);
            // Both views stay null when there are no children, and then nothing is reported.
            if (pair.startView != null && pair.endView != null) {
                // A single visible page gets fraction 1.0 on both sides.
                if (pair.startView == pair.endView) {
                    if (callback != null && MagazineSnapHelper.this.recyclerView != null) {
                        callback.transform(recyclerView.getChildViewHolder(pair.startView), 1.0f, recyclerView.getChildViewHolder(pair.endView), 1.0f, rvWidth);
                    }
                } else {
                    // With width 1000 and the incoming page's left edge at 250, clamp is 250 and
                    // percentage is 0.75, so the outgoing page gets 0.25. An edge past the width
                    // gives 0, and an edge left of zero gives 1.
                    float clamp = Math.min(Math.max(pair.endView.getLeft(), 0), rvWidth);
                    float percentage = (rvWidth - clamp) / ((float) rvWidth);
                    if (callback != null && MagazineSnapHelper.this.recyclerView != null) {
                        callback.transform(recyclerView.getChildViewHolder(pair.startView), 1.0f - percentage, recyclerView.getChildViewHolder(pair.endView), percentage, rvWidth);
                    }
                    DebugLog.debug("MagazineSnapHelper", "findStartView dx:" + dx + " endViewOffset:" + clamp);
                }
            }
            DebugLog.debug("MagazineSnapHelper", "computeAndTranslate end");
        }

        // Fills pair in the layout manager's child order. One child fills both slots; otherwise
        // the second-to-last child is the start page and the last is the end page, so with three
        // children indices 1 and 2 are used. Children are cast to ViewGroup, so a child of any
        // other type throws ClassCastException.
        private void findStartEndView(RecyclerView.LayoutManager layoutManager, PageViewPair pair) {
            DebugLog.debug("MagazineSnapHelper", "findStartEndView start");
            int viewCount = layoutManager.getChildCount();
            if (viewCount == 0) {
                return;
            }
            if (viewCount == 1) {
                ViewGroup child = (ViewGroup) layoutManager.getChildAt(0);
                if (child != null) {
                    pair.startView = child;
                    pair.endView = child;
                }
            } else {
                for (int i = 0; i < viewCount; i++) {
                    ViewGroup child2 = (ViewGroup) layoutManager.getChildAt(i);
                    if (child2 != null) {
                        if (i == viewCount - 2) {
                            pair.startView = child2;
                        }
                        if (i == viewCount - 1) {
                            pair.endView = child2;
                        }
                    }
                }
            }
            DebugLog.debug("MagazineSnapHelper", "findStartEndView end");
        }


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only clears the flag; no transform is sent when the scroll settles.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrolling) {
                isScrolling = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Vertical-only or zero steps send nothing; otherwise dx is only logged.
            if (dx == 0) {
                return;
            }
            isScrolling = true;
            DebugLog.debug("MagazineSnapHelper", "onScrolled dxy(" + dx + "," + dy + ")");
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            // A missing or vertical layout manager skips the transform.
            if (lm != null && lm.canScrollHorizontally()) {
                // A fresh pair is made each step, so views from an earlier frame never carry over.
                PageViewPair pair = new PageViewPair();
                findStartEndView(lm, pair);
                computeAndTranslate(recyclerView, pair, recyclerView.getWidth(), dx);
            }
        }
    };
    private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            DebugLog.debug("MagazineSnapHelper", "onChildViewAttachedToWindow:" + System.identityHashCode(view));
            MagazineSnapHelper.this.onChildAttached(view);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            DebugLog.debug("MagazineSnapHelper", "onChildViewDetachedFromWindow:" + System.identityHashCode(view));
            MagazineSnapHelper.this.onChildDetached(view);
        }
    };

    /**
     * Needs recyclerView to be non-null; attachToRecyclerView calls this only in that case, before
     * replacing the field.
     */
    private void removeParallaxCallbacks() {
        DebugLog.debug("MagazineSnapHelper", "destroyParallaxCallbacks");
        recyclerView.removeOnScrollListener(this.scrollListener);
        recyclerView.removeOnChildAttachStateChangeListener(this.attachListener);
    }

    /**
     * The same holder is passed as both pages: with 1.0 when it is the only child, and with 0.0
     * when there are other children. Without a RecyclerView nothing happens.
     */
    private void onChildAttached(View child) {
        if (recyclerView == null) {
            return;
        }
        int viewCount = recyclerView.getChildCount();
        if (viewCount == 1) {
            if (callback != null) {
                callback.transform(recyclerView.getChildViewHolder(child), 1.0f, recyclerView.getChildViewHolder(child), 1.0f, recyclerView.getWidth());
            }
        } else if (viewCount > 1 && callback != null) {
            callback.transform(recyclerView.getChildViewHolder(child), 0.0f, recyclerView.getChildViewHolder(child), 0.0f, recyclerView.getWidth());
        }
    }

    /**
     * Resets the leaving page with fractions 0.0 on both sides.
     */
    private void onChildDetached(View view) {
        if (callback != null && recyclerView != null) {
            callback.transform(recyclerView.getChildViewHolder(view), 0.0f, recyclerView.getChildViewHolder(view), 0.0f, recyclerView.getWidth());
        }
    }

    private void addParallaxCallbacks() {
        DebugLog.debug("MagazineSnapHelper", "setupParallaxCallbacks");
        recyclerView.addOnScrollListener(this.scrollListener);
        recyclerView.addOnChildAttachStateChangeListener(this.attachListener);
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        // super runs even when the RecyclerView is unchanged; the early return only keeps the
        // listeners from being added twice.
        super.attachToRecyclerView(recyclerView);
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            // Old listeners are removed first, so the previous RecyclerView stops sending scroll
            // and child events here.
            this.removeParallaxCallbacks();
        }
        this.recyclerView = recyclerView;
        // Passing null leaves the helper with no listeners registered.
        if (this.recyclerView != null) {
            this.addParallaxCallbacks();
        }
    }

    public void setParallaxCallback(ParallaxCallback callback) {
        this.callback = callback;
    }

    public interface ParallaxCallback {
        /**
         * position belongs to fromPage and offset to toPage; during a two-page scroll they sum to
         * 1.
         */
        void transform(RecyclerView.ViewHolder fromPage, float position, RecyclerView.ViewHolder toPage, float offset, int rvWidth);
    }

    private static class PageViewPair {
        /**
         * Both fields stay null when findStartEndView finds no children.
         */
        public ViewGroup endView;
        public ViewGroup startView;
    }

}
