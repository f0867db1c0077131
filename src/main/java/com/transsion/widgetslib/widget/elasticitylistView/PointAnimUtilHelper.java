/*
 * Animates three dots drawn by a target view. It places them in a vertical column beside a centre
 * point, then on each update moves the first two dots by an accelerating fraction of one dot
 * offset and asks the view to redraw. Callers set the centre and layout direction, then pass a
 * list to initCirclePosition, then call start; update reads both that list and the start time that
 * start records. Dot size and spacing live in static fields, so every instance shares the values
 * loaded by the most recently constructed one.
 */
package com.transsion.widgetslib.widget.elasticitylistView;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.Point;

import java.util.ArrayList;

public class PointAnimUtilHelper {
    public static float CIRCLE_RADIU;
    public static int CIRCLE_SPACING;
    /**
     * Distance between neighbouring dot centres: the spacing plus one diameter, truncated to int;
     * radius 3.5 and spacing 6 give 13.
     */
    public static int POINT_OFFSET;
    public static final int STATE_UNSELECTED = 1;
    public static final int STATE_CHANGING = 4;

    /**
     * Starts as STATE_UNSELECTED and becomes STATE_CHANGING in start; nothing here sets it back.
     */
    public int mState = 1;
    private int mDuration = 300;
    private long mStartTime;
    private boolean mSelected = false;
    private ArrayList<Point> mPoints;
    private int mCenterX;
    private int mCenterY;
    private final Interpolator mInterpolator;
    private int mLayoutDir;
    private final View mTargetView;

    public PointAnimUtilHelper(View target){
        mTargetView = target;
        mInterpolator = new AccelerateInterpolator();
        Resources res = target.getResources();
        CIRCLE_RADIU = res.getDimension(R.dimen.os_overflowmenu_circle_radiu);
        CIRCLE_SPACING = (int)res.getDimension(R.dimen.os_overflowmenu_circle_spacing);
        POINT_OFFSET =  (int) (CIRCLE_SPACING + CIRCLE_RADIU * 2);
    }

    public void initCirclePosition(ArrayList points){
        Point circle1, circle2, circle3;
        // LTR, which is also the value mLayoutDir holds before setLayoutDir is called, puts the
        // column right of the centre; any other direction puts it left. The dots are inserted at
        // indices 0 to 2, shifting existing entries back. Only the first two get a destination,
        // since only they move.
        if (mLayoutDir == View.LAYOUT_DIRECTION_LTR) {
            circle1 = new Point((mCenterX + POINT_OFFSET), (mCenterY - POINT_OFFSET), CIRCLE_RADIU);
            circle2 = new Point((mCenterX + POINT_OFFSET), mCenterY, CIRCLE_RADIU);
            circle3 = new Point((mCenterX + POINT_OFFSET), (mCenterY + POINT_OFFSET), CIRCLE_RADIU);

            points.add(0, circle1);
            points.add(1, circle2);
            points.add(2, circle3);

            circle1.setDestPos(mCenterX + POINT_OFFSET, mCenterY - POINT_OFFSET);
            circle2.setDestPos(mCenterX + POINT_OFFSET, mCenterY);
        } else {
            circle1 = new Point((mCenterX - POINT_OFFSET), (mCenterY - POINT_OFFSET), CIRCLE_RADIU);
            circle2 = new Point((mCenterX - POINT_OFFSET), mCenterY, CIRCLE_RADIU);
            circle3 = new Point((mCenterX - POINT_OFFSET), (mCenterY + POINT_OFFSET), CIRCLE_RADIU);

            points.add(0, circle1);
            points.add(1, circle2);
            points.add(2, circle3);

            circle1.setDestPos(mCenterX - POINT_OFFSET, mCenterY - POINT_OFFSET);
            circle2.setDestPos(mCenterX - POINT_OFFSET, mCenterY);
        }

        mPoints = points;
    }

    public void setCetnerPosition(int x, int y){
        mCenterX = x;
        mCenterY = y;
    }

    public void setLayoutDir(int dir){
        mLayoutDir = dir;
    }

    public void start(boolean selected, int state) {
        mSelected = selected;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mState = STATE_CHANGING;

        // Runs one step straight away, so the view is invalidated at an elapsed time near zero.
        update();
    }

    public void update() {
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        // Progress over the 300 ms duration, clamped to 1. The accelerate interpolator squares it,
        // so at 150 ms t is 0.5 and percentage is 0.25.
        float t = (currentTime - mStartTime) / (mDuration * 1.0f);
        t = Math.min(t, 1f);
        float percentage = mInterpolator.getInterpolation(t);

        // mPoints must already be set by initCirclePosition. With fewer than three entries, the
        // dots and the view are left untouched.
        if (mPoints.size() < 3)
            return;

        Point moveEle1 = mPoints.get(0);
        Point moveEle3 = mPoints.get(1);

        if (mLayoutDir == View.LAYOUT_DIRECTION_LTR) {
            // Selected positions are computed from x1/y1 on each call rather than accumulated, so
            // calls at the same time give the same result. With offset 20 and percentage 0.25,
            // element 0 shifts 5 left and 5 down, and element 1 shifts 10 left and 5 down.
            if (mSelected) {
                int target1 = (int)(moveEle1.x1 - POINT_OFFSET * percentage);
                moveEle1.x = target1;
                target1 = (int)(moveEle1.y1 + POINT_OFFSET * percentage);
                moveEle1.y = target1;

                int target3 = (int)(moveEle3.x1 - 2 * POINT_OFFSET * percentage);
                moveEle3.x = target3;
                target3 = (int)(moveEle3.y1 + POINT_OFFSET * percentage);
                moveEle3.y = target3;

            } else {
                // Each unselected step moves a coordinate by a fraction of its remaining distance
                // to x1/y1 and stores it back, so the motion compounds across calls. For example,
                // x 100 and x1 60 at percentage 0.25 give 90, and percentage 1 lands on x1.
                int target1 = (int)(moveEle1.x + (moveEle1.x1 - moveEle1.x) * percentage);
                moveEle1.x = target1;
                target1 = (int)(moveEle1.y + (moveEle1.y1 - moveEle1.y) * percentage);
                moveEle1.y = target1;

                int target3 = (int)(moveEle3.x + (moveEle3.x1 - moveEle3.x) * percentage);
                moveEle3.x = target3;
                target3 = (int)(moveEle3.y + (moveEle3.y1 - moveEle3.y) * percentage);
                moveEle3.y = target3;
            }
        } else {
            if (mSelected) {
                // Mirrors the LTR case with x growing instead, so element 0 moves right and down,
                // and element 1 moves twice as far right.
                int target1 = (int)(moveEle1.x1 + POINT_OFFSET * percentage);
                moveEle1.x = target1;
                target1 = (int)(moveEle1.y1 + POINT_OFFSET * percentage);
                moveEle1.y = target1;

                int target3 = (int)(moveEle3.x1 + 2 * POINT_OFFSET * percentage);
                moveEle3.x = target3;
                target3 = (int)(moveEle3.y1 + POINT_OFFSET * percentage);
                moveEle3.y = target3;

            } else {
                int target1 = (int)(moveEle1.x + (moveEle1.x1 - moveEle1.x) * percentage);
                moveEle1.x = target1;
                target1 = (int)(moveEle1.y + (moveEle1.y1 - moveEle1.y) * percentage);
                moveEle1.y = target1;

                int target3 = (int)(moveEle3.x + (moveEle3.x1 - moveEle3.x) * percentage);
                moveEle3.x = target3;
                target3 = (int)(moveEle3.y + (moveEle3.y1 - moveEle3.y) * percentage);
                moveEle3.y = target3;
            }
        }

        // Requests a redraw so the moved dots are painted.
        mTargetView.invalidate();
    }

}
