package com.transsion.widgetslib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.transsion.widgetslib.util.OSAutoAdjustUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A wide button whose text shrinks to fit: on each measure it takes the largest text size (from
 * the maximum down to the minimum, in whole sp) and then the widest letter spacing at which the
 * text fits in its line limit, and grows from its minimum to its maximum height to hold it.
 */
public class OSBigButton extends Button {

    /** Hears each measure of the button, with the measured size. */
    public interface OnMeasureListener {
        void onMeasure(int widthSize, int heightSize);
    }

    private static final float MAX_LETTER_SPACING = 0f;

    private float mMaxTextSizeSp = 16f;
    private float mMinTextSizeSp = 12f;
    private float mMinLetterSpacing = -0.05f;
    private int mMinButtonHeightDp = 40;
    private int mMaxButtonHeightDp = 56;
    private int mMaxTextLine = 2;
    private int mTextWidth;
    private final List<OnMeasureListener> mOnMeasureListeners = new ArrayList<>();

    public OSBigButton(Context context) {
        this(context, null);
    }

    public OSBigButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public OSBigButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAllCaps(false);
        setGravity(Gravity.CENTER);
    }

    public float getMaxTextSizeSp() {
        return mMaxTextSizeSp;
    }

    public void setMinTextSizeSp(float minTextSizeSp) {
        mMinTextSizeSp = minTextSizeSp;
        requestLayout();
    }

    public float getMinLetterSpacing() {
        return mMinLetterSpacing;
    }

    public int getMinButtonHeightDp() {
        return mMinButtonHeightDp;
    }

    public void setMaxButtonHeightDp(int maxButtonHeightDp) {
        mMaxButtonHeightDp = maxButtonHeightDp;
        requestLayout();
    }

    public void setMaxTextLine(int maxTextLine) {
        mMaxTextLine = maxTextLine;
        setMaxLines(maxTextLine);
        requestLayout();
    }

    public void registerOnMeasureListener(OnMeasureListener listener) {
        mOnMeasureListeners.add(listener);
    }

    /** Whether the text fits in maxLines lines of this button's text width at that size. */
    public boolean isTextFullyVisibleInButton(CharSequence text, float textSizeSp, float letterSpacing, int maxLines) {
        return isTextFullyVisibleInButton(text, textSizeSp, letterSpacing, maxLines, mTextWidth);
    }

    public boolean isTextFullyVisibleInButton(CharSequence text, float textSizeSp, float letterSpacing, int maxLines, int width) {
        return OSAutoAdjustUtil.isTextFullyVisibleSP(getContext(), text, textSizeSp, letterSpacing, maxLines, width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        mTextWidth = widthSize - getPaddingLeft() - getPaddingRight();
        if (mTextWidth > 0) {
            fitText();
        }
        float density = getResources().getDisplayMetrics().density;
        int minHeight = (int) (mMinButtonHeightDp * density);
        if (getMinHeight() != minHeight) {
            setMinHeight(minHeight);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxHeight = (int) (Math.max(mMaxButtonHeightDp, mMinButtonHeightDp) * density);
        if (getMeasuredHeight() > maxHeight) {
            setMeasuredDimension(getMeasuredWidth(), maxHeight);
        }
        for (OnMeasureListener listener : new ArrayList<>(mOnMeasureListeners)) {
            listener.onMeasure(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    private void fitText() {
        CharSequence text = getText();
        float size = mMaxTextSizeSp;
        while (size > mMinTextSizeSp && !isTextFullyVisibleInButton(text, size, MAX_LETTER_SPACING, mMaxTextLine)) {
            size -= 1f;
        }
        size = Math.max(size, Math.min(mMinTextSizeSp, mMaxTextSizeSp));
        float spacing = MAX_LETTER_SPACING;
        while (spacing > mMinLetterSpacing && !isTextFullyVisibleInButton(text, size, spacing, mMaxTextLine)) {
            spacing -= 0.01f;
        }
        // set only on a change: each set asks for another layout pass
        float sizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        if (getTextSize() != sizePx) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        }
        spacing = Math.max(spacing, mMinLetterSpacing);
        if (getLetterSpacing() != spacing) {
            setLetterSpacing(spacing);
        }
    }
}
