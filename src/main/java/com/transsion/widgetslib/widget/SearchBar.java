package com.transsion.widgetslib.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.transsion.widgetslib.R;

/**
 * A rounded search field. Between two pages the bar of the first page stretches to the width of
 * the second page's bar and back ({@link #startSearchForTransition(float, float)},
 * {@link #endSearchForTransition(float, float)}).
 */
public class SearchBar extends FrameLayout {
    private static final long TRANSITION_MS = 250L;

    private final EditText mEditText;
    private boolean mRequireSearchAnimManagerTrans;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getColor(R.color.os_fill_weakest_hios));
        background.setCornerRadius(18 * density);
        setBackground(background);
        mEditText = new EditText(context);
        mEditText.setBackground(null);
        mEditText.setSingleLine(true);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        int padding = (int) (16 * density);
        mEditText.setPadding(padding, 0, padding, 0);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (36 * density)));
    }

    public EditText getEditText() {
        return mEditText;
    }

    /** Set while the search transition scales this bar, cleared when it is done. */
    public void requireSearchAnimManagerTrans(boolean require) {
        mRequireSearchAnimManagerTrans = require;
    }

    public boolean isRequireSearchAnimManagerTrans() {
        return mRequireSearchAnimManagerTrans;
    }

    /** The bar taking the search: its input fades in. */
    public AnimatorSet startSearchForTransition() {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mEditText, View.ALPHA, 0f, 1f));
        set.setDuration(TRANSITION_MS);
        return set;
    }

    /**
     * Stretches the bar from its start edge to scale times its width, moved back by offset so the
     * stretch stays centred.
     */
    public AnimatorSet startSearchForTransition(float scale, float offset) {
        setPivotX(getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? getWidth() : 0);
        float translation = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? offset : -offset;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, scale),
                ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0f, translation));
        set.setDuration(TRANSITION_MS);
        return set;
    }

    /** The way back from {@link #startSearchForTransition} with the same scale and offset. */
    public AnimatorSet endSearchForTransition(float scale, float offset) {
        setPivotX(getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? getWidth() : 0);
        float translation = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? offset : -offset;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, View.SCALE_X, scale, 1f),
                ObjectAnimator.ofFloat(this, View.TRANSLATION_X, translation, 0f));
        set.setDuration(TRANSITION_MS);
        return set;
    }

    /** Back to rest from wherever the bar stands now. */
    public AnimatorSet endSearchForTransition() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, View.SCALE_X, getScaleX(), 1f),
                ObjectAnimator.ofFloat(this, View.TRANSLATION_X, getTranslationX(), 0f),
                ObjectAnimator.ofFloat(mEditText, View.ALPHA, mEditText.getAlpha(), 1f));
        set.setDuration(TRANSITION_MS);
        return set;
    }
}
