/*
 * Lays out adapter items as pages that each span the full width and height, in a horizontal ring,
 * so scrolling past the last item continues with the first and the other way round.
 * onLayoutChildren rebuilds the row from firstPosition and firstChildOffset. scrollHorizontallyBy
 * moves the children, recycles the pages that left the screen, fills the gaps and then stores
 * those two values again. scrollToPosition overrides them through pendingPosition on the next
 * layout. Because each page is exactly getWidth() wide, every offset and position step below is a
 * multiple of the width.
 */
package com.transsion.magazineservice.wallpaper.view.recycler;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 可以让RecycleView首尾连接无限滚动。
 */
public class RingLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    /**
     * The adapter position requested by {@link #scrollToPosition(int)}, applied on the next layout.
     * -1 when no position is pending.
     */
    private int pendingPosition = -1;
    /**
     * The adapter position of the first visible item.  This is used to determine the anchor view
     * on layout.
     */
    private int firstPosition = 0;
    /**
     * The left edge of the first item.  This is used to determine the new position of the anchor
     * view.
     */
    private int firstChildOffset = 0;

    public RingLayoutManager(Context context) {
    }

    @Override
    public boolean canScrollHorizontally() {
        // With zero or one item there is nothing to rotate to, so horizontal scrolling is refused.
        return getItemCount() > 1;
    }

    @Override
    public void collectAdjacentPrefetchPositions(
            int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
        final int itemCount = state.getItemCount();

        if (dx == 0 || itemCount == 0 || getChildCount() == 0) {
            // can't support this scroll, so don't bother prefetching
            return;
        }

        if (dx > 0) {
            // forward scroll
            int lastView = getPosition(getChildAt(getChildCount() - 1));
            // Wraps forward: with 5 items and position 4 as the last child, position 0 is
            // prefetched.
            layoutPrefetchRegistry.addPosition((lastView + 1) % itemCount, 0);
        } else {
            // backward scroll
            int firstView = getPosition(getChildAt(0));
            // Wraps backward: with 5 items and position 0 as the first child, position 4 is
            // prefetched.
            layoutPrefetchRegistry.addPosition((firstView - 1 + itemCount) % itemCount, 0);
        }
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }
        int firstChildPos = getPosition(getChildAt(0));
        // This compares plain adapter positions, not the distance around the ring: with position 3
        // leftmost, target 0 gives (-1, 0) and target 4 gives (1, 0).
        float direction = targetPosition < firstChildPos ? -1f : 1f;
        return new PointF(direction, 0);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Children fill the parent in both directions, which matches the one-page-per-width
        // layout.
        return new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();

        // An empty adapter drops any pending jump and all views.
        if (itemCount == 0) {
            pendingPosition = -1;
            removeAndRecycleAllViews(recycler);
            return;
        }

        if (pendingPosition >= 0) {
            // find the new first view
            firstPosition = pendingPosition % itemCount;
            firstChildOffset = 0;
            pendingPosition = -1;
        } else if (getChildCount() > 0) {
            // update the current first view
            int width = getWidth();
            int childCount = getChildCount();
            // The first child that isn't being removed becomes the anchor.
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (((RecyclerView.LayoutParams)view.getLayoutParams()).isItemRemoved()) {
                    continue;
                }

                int position = getPosition(view);
                if (position >= 0) {
                    firstPosition = position;
                    // Subtracting i widths lets the surviving child take the slot of removed ones
                    // before it: child 1 at 880 with width 1080 gives offset -200, where removed
                    // child 0 sat.
                    firstChildOffset = getDecoratedLeft(view) - (i * width);
                    break;
                }
            }
        }

        // After the adapter shrinks, the stored position can fall outside the range, so layout
        // restarts at item 0.
        if (firstPosition >= itemCount || firstPosition < 0) {
            firstPosition = 0;
            firstChildOffset = 0;
        }

        // Views go to scrap so the getViewForPosition calls below can reuse them instead of
        // creating new ones.
        detachAndScrapAttachedViews(recycler);

        int width = getWidth();
        int height = getHeight();

        // add views to fill all the space, wrapping around at the end of the list
        int rightEdge = firstChildOffset;
        int position = firstPosition;
        // Example: width 1080 and offset -200 place pages at -200 and 880; the loop stops once
        // rightEdge reaches 1960.
        while (rightEdge < width) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            // The child gets the full parent box regardless of its measured size.
            layoutDecorated(view, rightEdge, 0, rightEdge + width, height);

            rightEdge += width;
            position++;
            position %= itemCount;
        }

    }

    @Override
    public int scrollHorizontallyBy(
            int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        if (itemCount == 0 || dx == 0 || getChildCount() == 0) {
            // nothing to scroll
            return 0;
        }

        // All children move first; recycling and filling then work from the shifted edges, and the
        // full dx is always consumed.
        offsetChildrenHorizontal(-dx);

        int width = getWidth();
        int height = getHeight();
        View lastView = null;
        // The leftmost child before recycling, kept so a ring that scrolled fully away can be refilled.
        View anchorView = getChildAt(0);
        int anchorPosition = getPosition(anchorView);
        int anchorLeft = getDecoratedLeft(anchorView);

        // Positive dx moves content left, so pages leave on the left and new ones are added on the
        // right.
        if (dx > 0) {
            // remove views that are now offscreen
            while (getChildCount() > 0
                    && getDecoratedRight(getChildAt(0)) <= 0) {
                removeAndRecycleViewAt(0, recycler);
            }

            // If every view scrolled off, the view now at the left edge is placed from the old
            // leftmost child's position and offset.
            if (getChildCount() == 0) {
                // Example: after a fling of dx=2500 with width 1080, the anchor at 0 sits at -2500
                // and shift is 2; with 5 items and anchor position 3, item 0 is placed at -340.
                int shift = -anchorLeft / width;
                View view = recycler.getViewForPosition((anchorPosition + shift) % itemCount);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                int left = anchorLeft + shift * width;
                layoutDecorated(view, left, 0, left + width, height);
            }

            lastView = getChildAt(getChildCount() - 1);
            int rightEdge = getDecoratedRight(lastView);
            // The next page to add follows the current rightmost one, wrapping to 0 after the last
            // item.
            int position = (getPosition(lastView) + 1) % itemCount;
            while (rightEdge < width) {
                View view = recycler.getViewForPosition(position);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                layoutDecorated(view, rightEdge, 0, rightEdge + width, height);

                rightEdge += width;
                position++;
                position %= itemCount;
            }

        } else {
            // remove views that are now offscreen
            while (getChildCount() > 0
                    && getDecoratedLeft(getChildAt(getChildCount() - 1)) >= width) {
                removeAndRecycleViewAt(getChildCount() - 1, recycler);
            }

            if (getChildCount() == 0) {
                // Example: dx=-2500 puts the anchor at 2500 and shift is 2; with anchor position 1
                // and 5 items, ((1-2)%5+5)%5 gives 4, placed at 340.
                int shift = anchorLeft / width;
                View view = recycler.getViewForPosition(
                        ((anchorPosition - shift) % itemCount + itemCount) % itemCount);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                int left = anchorLeft - shift * width;
                layoutDecorated(view, left, 0, left + width, height);
            }

            lastView = getChildAt(0);
            int leftEdge = getDecoratedLeft(lastView);
            // Adding 1 to the item count before the modulo keeps the result non-negative, because
            // Java's % keeps the sign of a negative left side.
            int position = (getPosition(lastView) - 1 + itemCount) % itemCount;
            while (leftEdge > 0) {
                View view = recycler.getViewForPosition(position);
                // Inserting at index 0 keeps children ordered left to right, which getChildAt(0)
                // lookups elsewhere rely on.
                addView(view, 0);
                measureChildWithMargins(view, 0, 0);
                layoutDecorated(view, leftEdge - width, 0, leftEdge, height);

                leftEdge -= width;
                position--;
                position = (position + itemCount) % itemCount;
            }
        }

        View leftView = getChildAt(0);
        if (leftView != null) {
            // Saving the leftmost page lets a later onLayoutChildren rebuild exactly this scroll
            // state.
            firstChildOffset = getDecoratedLeft(leftView);
            firstPosition = getPosition(leftView);
        }
        return dx;
    }

    @Override
    public void scrollToPosition(int position) {
        // Negative values count as no request, and values past the item count wrap when applied in
        // onLayoutChildren.
        pendingPosition = position;
        requestLayout();
    }
}
