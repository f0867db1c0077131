/*
 * Draws a red badge in one of two modes: a 6dp dot with no text, or a count in white 10sp text on
 * a pill. The constructor builds the background once. Each change of type or number goes through
 * applyType, which resets the size limits, padding and text together.
 */
package com.transsion.widgetslib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.transsion.widgetslib.R;

/**
 * A red badge: a plain dot ({@link #TYPE_DOT}) or a count ({@link #TYPE_NUMBER}, 99+ above 99).
 */
public class BadgeView extends TextView {
    public static final int TYPE_DOT = 0;
    public static final int TYPE_NUMBER = 1;
    private static final int MAX_NUM = 99;

    private int mRedPointType = TYPE_DOT;
    private int mNum;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getColor(R.color.os_red_basic_color));
        // A radius far above half of any height used here rounds the ends fully, giving a circle
        // for the dot and a pill for wider counts.
        background.setCornerRadius(100 * getResources().getDisplayMetrics().density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        applyType();
    }

    public int getRedPointType() {
        return mRedPointType;
    }

    public void setRedPointType(int type) {
        mRedPointType = type;
        applyType();
    }

    public void setNum(int num) {
        mNum = num;
        applyType();
    }

    private void applyType() {
        float density = getResources().getDisplayMetrics().density;
        // Any type other than TYPE_NUMBER, unknown values included, takes the dot branch.
        if (mRedPointType == TYPE_NUMBER) {
            // The minimum width equals the height, so a one-digit count is a 16dp circle. Longer
            // text widens it sideways, with 4dp of padding at each side.
            int height = (int) (16 * density);
            setMinWidth(height);
            setMinHeight(height);
            int padding = (int) (4 * density);
            setPadding(padding, 0, padding, 0);
            // Above 99 the text is capped, so 150 shows "99+". Zero and negative counts are shown
            // as they are.
            setText(mNum > MAX_NUM ? MAX_NUM + "+" : String.valueOf(mNum));
        } else {
            int size = (int) (6 * density);
            setMinWidth(size);
            setMinHeight(size);
            setPadding(0, 0, 0, 0);
            setText(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In dot mode the parent's spec and any text are ignored, and the badge always reports
        // exactly the dot size.
        if (mRedPointType == TYPE_DOT) {
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            setMeasuredDimension(size, size);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
