/*
 * Shows two OSBigButton children from an inflated layout side by side, and stacks them vertically
 * when either label no longer fits on one line at its full text size. init wires a measure
 * listener on each button. Each listener records whether its label overflows and then calls
 * judgeButtonLayout. That method posts a switch to vertical when either flag is set. When already
 * vertical, it posts a switch back only once both labels fit in half the available width.
 * mIsVertical changes only inside the two posted update methods, and it decides which branch
 * judgeButtonLayout takes.
 */
package com.transsion.widgetslib.widget.autoadjust;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.view.OSBigButton;

/**
 * @description: A pair of buttons laid out side by side that switches to a vertical layout
 * when the text of either button does not fit on one line.
 */
public class OSMediumButton extends LinearLayout{

    private OSBigButton mFirstButton;
    private OSBigButton mSecondButton;
    private LinearLayout mRootLayout;
    private View mOccupyingSpace;
    /**
     * Set by the measure listeners when a label fails the one-line check at maximum text size.
     * Cleared again once a vertical switch has been posted.
     */
    private boolean mIsLeftButtonOverLimit;
    private boolean mIsRightButtonOverLimit;
    /**
     * Becomes true only when the posted updateLayoutToVertical runs, so it lags behind the
     * decision that queued it.
     */
    private boolean mIsVertical;

    public OSMediumButton(Context context) {
        this(context, null);
    }

    public OSMediumButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSMediumButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before the attribute loop, which writes to mFirstButton and mSecondButton;
        // those are assigned only in init.
        init();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MediumButton);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.MediumButton_first_text) {
                mFirstButton.setText(typedArray.getString(index));
            } else if (index == R.styleable.MediumButton_second_text) {
                mSecondButton.setText(typedArray.getString(index));
            } else if (index == R.styleable.MediumButton_style_mod) {
                // Any mode other than 1, 2 or 3, including the default 0, leaves the inflated
                // styling as it is.
                int mode = typedArray.getInt(index, 0);
                switch (mode) {
                    case 1:
                        // Basic color + grey style
                        mFirstButton.setTextColor(ContextCompat.getColorStateList(context, R.color.os_platform_basic_color_selector));
                        mFirstButton.setBackgroundResource(R.drawable.os_btn_big_gray);

                        mSecondButton.setTextColor(ContextCompat.getColorStateList(context, R.color.os_platform_basic_color_selector));
                        mSecondButton.setBackgroundResource(R.drawable.os_btn_big_gray);
                        break;
                    case 2:
                        // Red text + grey style
                        mFirstButton.setTextColor(ContextCompat.getColorStateList(context, R.color.os_platform_red_color_selector));
                        mFirstButton.setBackgroundResource(R.drawable.os_btn_big_gray);

                        mSecondButton.setTextColor(ContextCompat.getColorStateList(context, R.color.os_platform_red_color_selector));
                        mSecondButton.setBackgroundResource(R.drawable.os_btn_big_gray);
                        break;
                    case 3:
                        // White outline style
                        mFirstButton.setTextColor(ContextCompat.getColorStateList(context, R.color.os_button_on_color_outline_selector));
                        mFirstButton.setBackgroundResource(R.drawable.os_btn_big_outline_white);
                        mSecondButton.setTextColor(ContextCompat.getColorStateList(context, R.color.os_button_on_color_outline_selector));
                        mSecondButton.setBackgroundResource(R.drawable.os_btn_big_outline_white);
                        break;
                }
            } else if (index == R.styleable.MediumButton_first_enable) {
                mFirstButton.setEnabled(typedArray.getBoolean(index, true));
            } else if (index == R.styleable.MediumButton_second_enable) {
                mSecondButton.setEnabled(typedArray.getBoolean(index, true));
            }
        }
        typedArray.recycle();
    }

    private void init() {
        // add view
        inflate(getContext(), R.layout.os_view_auto_adjust_double_botton_layout_base, this);
        setGravity(Gravity.CENTER);
        mFirstButton = findViewById(R.id.os_auto_aj_left_btn);
        mSecondButton = findViewById(R.id.os_auto_aj_right_btn);
        mRootLayout = findViewById(R.id.os_auto_aj_linear_layout);
        mOccupyingSpace = findViewById(R.id.os_auto_aj_occupation);
        // Queues a horizontal start with mIsVertical false. It runs after construction, so the
        // attribute values above are already applied.
        post(this::updateLayoutToHorizontal);
        // Together with the next four calls, this collapses each button's height range and text
        // size range to a single value. The fit checks below then test one line at the full text
        // size.
        mFirstButton.setMaxTextLine(1);
        mSecondButton.setMaxTextLine(1);

        mFirstButton.setMaxButtonHeightDp(mFirstButton.getMinButtonHeightDp());
        mSecondButton.setMaxButtonHeightDp(mSecondButton.getMinButtonHeightDp());

        mFirstButton.setMinTextSizeSp(mFirstButton.getMaxTextSizeSp());
        mSecondButton.setMinTextSizeSp(mSecondButton.getMaxTextSizeSp());

        mFirstButton.registerOnMeasureListener((widthSize, heightSize) -> {
            // The check uses max text size, min letter spacing and a single line, and the result
            // is stored negated as the over-limit flag.
            mIsLeftButtonOverLimit = !mFirstButton.isTextFullyVisibleInButton(mFirstButton.getText(),
                    mFirstButton.getMaxTextSizeSp(),
                    mFirstButton.getMinLetterSpacing(), 1);
            judgeButtonLayout();
        });

        mSecondButton.registerOnMeasureListener((widthSize, heightSize) -> {
            mIsRightButtonOverLimit = !mSecondButton.isTextFullyVisibleInButton(mSecondButton.getText(),
                    mSecondButton.getMaxTextSizeSp(),
                    mSecondButton.getMinLetterSpacing(), 1);
            judgeButtonLayout();
        });
    }

    public OSBigButton getFirstButton() {
        return mFirstButton;
    }

    public OSBigButton getSecondButton() {
        return mSecondButton;
    }

    /**
     * Called after every measure of either button, so it may run several times per layout pass. It
     * changes orientation only through posted calls, never during measure.
     */
    public void judgeButtonLayout() {
        if (mIsLeftButtonOverLimit || mIsRightButtonOverLimit) {
            if (!mIsVertical) {
                post(this::updateLayoutToVertical);
                // The flags are cleared once vertical is queued; the next measure of each button
                // recomputes them.
                mIsLeftButtonOverLimit = false;
                mIsRightButtonOverLimit = false;
            }
        } else {
            if (mIsVertical) {
                int visibleSize = (mFirstButton.getPaddingLeft() + mFirstButton.getPaddingRight()) * 2 + mOccupyingSpace.getWidth();
                // Half of the first button's width less the spacer, less the padding of one button,
                // is the width each label would get side by side. For example, width 600, padding
                // 24 + 24 and spacer 16 give visibleSize 112 and (600 - 112) / 2 = 244; only labels
                // that both fit in 244 return the layout to horizontal.
                int maxTextMeasureWidth = (mFirstButton.getWidth() - visibleSize) / 2;
                // Both labels are tested against the same width. If either fails, the layout stays
                // vertical and nothing is posted.
                if (mFirstButton.isTextFullyVisibleInButton(mFirstButton.getText(),
                        mFirstButton.getMaxTextSizeSp(),
                        mFirstButton.getMinLetterSpacing(),
                        1, maxTextMeasureWidth)
                        && mSecondButton.isTextFullyVisibleInButton(mSecondButton.getText(),
                        mSecondButton.getMaxTextSizeSp(),
                        mSecondButton.getMinLetterSpacing(),
                        1, maxTextMeasureWidth)) {
                    post(this::updateLayoutToHorizontal);
                }
            }
        }
    }

    /**
     * Keeps mIsVertical in step with mRootLayout's orientation. Changing the orientation any other
     * way would leave judgeButtonLayout taking the wrong branch.
     */
    public void updateLayoutToHorizontal() {
        mIsVertical = false;
        mRootLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Sets the flag that stops judgeButtonLayout from posting further vertical switches while it
     * stays true.
     */
    public void updateLayoutToVertical() {
        mIsVertical = true;
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
    }


}
