/*
 * Wraps an inflated edit text with a background, an optional label, an error hint and an optional
 * "count/limit" counter. The constructor reads attributes into fields first, because init builds
 * the views from them. setError shows the error text and toggles a red stroke on the shared
 * GradientDrawable. setInputNum installs or removes a length filter and shows or hides the
 * counter. The view registers itself as TextWatcher while attached. afterTextChanged refreshes the
 * counter and its color, shows a toast at the limit, and forwards every change to the
 * OnInputNumListener.
 */
package com.transsion.widgetslib.widget.editext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.Utils;

/**
 * @description: EditText field with an optional label, error hint,
 * input counter and rounded-corner background.
 */
public class OSMaterialEditField extends RelativeLayout implements TextWatcher {
    private GradientDrawable mBackgroundGradientDrawable;
    private ExtendedEditText mEditText;
    private TextView mErrorText, mLabel;
    private View mBGLayout;
    /**
     * Background of mBGLayout. Its fill is the normal color, and updateUnderlineView adds or
     * removes its stroke.
     */
    private GradientDrawable mGradientDrawable;
    private int mErrorColor;
    private int mNormalColor;
    private TextView mNumText;
    /**
     * The counter limit. It is 0 until setInputNum runs, and -1 after a non-positive limit. No
     * text length equals or is below -1, so afterTextChanged's counter updates never match that
     * value.
     */
    private int mTextNum;
    private OnInputNumListener mOnInputNumListener;
    private String mTipInputMax;
    /**
     * Created once and reused, so reaching the limit again updates the same toast instead of
     * creating a new one.
     */
    private Toast mToast;
    private String mLabelText;
    /**
     * When true, a cleared error hint stays INVISIBLE and keeps its space. Otherwise it becomes
     * GONE.
     */
    private boolean mShowError;
    /**
     * Stays 0 when the radius attribute is absent, which gives square corners. The 6 dp value is
     * only the getDimensionPixelSize fallback.
     */
    private int mBGRadius;
    private Context mContext;


    private Drawable mBgDrawable;
    private boolean mShowBackgroundRound;
    private int mBackgroundRoundCornerColor;
    private View mRootLayout;

    public OSMaterialEditField(@NonNull Context context) {
        this(context, null);
    }

    public OSMaterialEditField(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OSMaterialEditField(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Default tint for the rounded background. os_ef_bg_color overrides it, and its getColor
        // fallback is a different color resource.
        mBackgroundRoundCornerColor = ContextCompat.getColor(mContext, R.color.os_edittext_hios_bg_color);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OSMaterialEditField);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.OSMaterialEditField_os_ef_field_label) {
                mLabelText = typedArray.getString(index);
            } else if (index == R.styleable.OSMaterialEditField_os_ef_show_error) {
                mShowError = typedArray.getBoolean(index, false);
            } else if (index == R.styleable.OSMaterialEditField_os_ef_field_radius) {
                mBGRadius = typedArray.getDimensionPixelSize(index, Utils.dp2px(mContext, 6));
            } else if (index == R.styleable.OSMaterialEditField_os_ef_bg_color) {
                mBackgroundRoundCornerColor = typedArray.getColor(index, ContextCompat.getColor(mContext, R.color.os_seekbar_thumbinside_color));
            } else if (index == R.styleable.OSMaterialEditField_os_ef_show_background_round) {
                mShowBackgroundRound = typedArray.getBoolean(index, false);
            }
        }
        typedArray.recycle();
        // Must follow the attribute loop, since init reads mShowError, mBGRadius, mLabelText and
        // mShowBackgroundRound.
        init();
    }

    private void init() {
        // add view
        inflate(mContext, R.layout.os_view_materal_edit_field_layout_base, this);
        mTipInputMax = mContext.getString(R.string.os_dialog_input_tip_max);
        mEditText = findViewById(R.id.os_ef_edit_field);
        mErrorText = findViewById(R.id.os_ef_edit_text_error_hint);
        // Only set when errors are shown, so the hint reserves its space before any error appears.
        // Otherwise the inflated visibility is kept.
        if (mShowError) {
            mErrorText.setVisibility(INVISIBLE);
        }
        mRootLayout = findViewById(R.id.os_ef_second_root_layout);
        mBGLayout = findViewById(R.id.os_ef_edit_field_bg);
        mErrorColor = ContextCompat.getColor(mContext, R.color.os_red_basic_color);
        mNormalColor = Utils.getAttrColor(mContext, R.attr.os_fill_weakest, R.color.os_fill_weakest_hios);
        mGradientDrawable = new GradientDrawable();
        mGradientDrawable.setColor(mNormalColor);
        mGradientDrawable.setCornerRadius(mBGRadius);
        mBGLayout.setBackground(mGradientDrawable);
        // mLabel stays null when no label text was given, which is why the getter is @Nullable and
        // the check below guards it.
        if (!TextUtils.isEmpty(mLabelText)) {
            mLabel = findViewById(R.id.os_ef_edit_text_label);
            mLabel.setText(mLabelText);
            mLabel.setVisibility(VISIBLE);
        }
        // On these platforms the root gets extra start and end padding, and the label gets 2 dp
        // margins on both sides.
        if (Utils.isXOSorITEL()) {
            setRootPaddingRelative(getResources().getDimensionPixelSize(R.dimen.os_text_field_big_icon_magin_xos), 0, getResources().getDimensionPixelSize(R.dimen.os_text_field_big_icon_magin_xos), 0);
            if (mLabel != null) {
                MarginLayoutParams labelLayoutParams = (MarginLayoutParams) mLabel.getLayoutParams();
                labelLayoutParams.setMarginStart(Utils.dp2px(mContext, 2));
                labelLayoutParams.setMarginEnd(Utils.dp2px(mContext, 2));
                mLabel.setLayoutParams(labelLayoutParams);
            }
        }
        // Uses the color known at construction. A later setBackgroundRoundCornerColor has no
        // visible effect until this method is called again.
        if (mShowBackgroundRound) {
            //background is round corner
            showBackgroundRoundCorner();
        }
    }


    /**
     * Set tip text shown when the input reaches the maximum length
     */
    public OSMaterialEditField setTipInputMax(String tip) {
        this.mTipInputMax = tip;
        return this;
    }

    /**
     * Set tip text shown when the input reaches the maximum length
     */
    public OSMaterialEditField setTipInputMax(@StringRes int resId) {
        return setTipInputMax(mContext.getString(resId));
    }

    /**
     * Apply the tinted rounded-corner background to the root layout
     */
    public void showBackgroundRoundCorner() {
        // mutate gives this view its own drawable state, so the tint does not carry over to other
        // users of the same drawable resource.
        mBgDrawable = mContext.getDrawable(R.drawable.os_smooth_corner14).mutate();
        mBgDrawable.setTint(mBackgroundRoundCornerColor);
        mRootLayout.setBackground(mBgDrawable);
    }

    /**
     * show or clear the error stroke of the field background
     */
    public void updateUnderlineView(boolean isError) {
        if (isError) {
            // The width is 2 pixels, since GradientDrawable.setStroke takes pixels. A width of 0
            // below removes the outline.
            mGradientDrawable.setStroke(2, mErrorColor);
        } else {
            mGradientDrawable.setStroke(0, 0);
        }
    }

    /**
     * set RootView padding
     */
    public void setRootPaddingRelative(int start, int top, int end, int bottom) {
        mRootLayout.setPaddingRelative(start, top, end, bottom);
    }

    public int getBackgroundRoundCornerColor() {
        return mBackgroundRoundCornerColor;
    }

    public void setBackgroundRoundCornerColor(int mBackgroundRoundCornerColor) {
        // Only stores the color. Call showBackgroundRoundCorner to apply it.
        this.mBackgroundRoundCornerColor = mBackgroundRoundCornerColor;
    }

    /**
     * @param error Error message
     * @return this field
     */
    public OSMaterialEditField setError(CharSequence error) {
        // Null or empty input clears the text and the stroke. The hint then becomes INVISIBLE or
        // GONE depending on mShowError.
        if (!TextUtils.isEmpty(error)) {
            mErrorText.setText(error);
            mErrorText.setVisibility(VISIBLE);
            updateUnderlineView(true);
        } else {
            mErrorText.setText(error);
            mErrorText.setVisibility(mShowError ? INVISIBLE : GONE);
            updateUnderlineView(false);
        }

        return this;
    }

    /**
     * Get editText
     */
    public ExtendedEditText getEditText() {
        return mEditText;
    }

    /**
     * Get editText label
     */
    @Nullable
    public TextView getEditTextLabel() {
        return mLabel;
    }

    /**
     * Get numText
     */
    @Nullable
    public TextView getNumText() {
        return mNumText;
    }

    /**
     * Set how many words you can enter
     */
    public OSMaterialEditField setInputNum(int num, OnInputNumListener listener) {
        // Looked up again on each call. Until the first call, mNumText is null, and the listener
        // receives null.
        mNumText = findViewById(R.id.os_ef_num_text);
        // A non-positive limit hides the counter. Filters are cleared only if a limit was set
        // before, and clearing replaces every filter on the edit text with none.
        if (num <= 0) {
            if (mTextNum > 0) {
                mEditText.setFilters(new InputFilter[0]);
            }
            mTextNum = -1;
            mNumText.setVisibility(GONE);
        } else {
            mTextNum = num;
            mNumText.setVisibility(VISIBLE);
            // Replaces any existing filters with a single length filter. For example, num 20 with
            // 5 characters already entered shows "5/20".
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(num)});
            mNumText.setText(String.format("%d", mEditText.getText().length()) + "/"
                    + String.format("%d", num));
        }
        mOnInputNumListener = listener;
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal on detach, so detaching and reattaching never registers this
        // watcher twice.
        mEditText.addTextChangedListener(this);
        afterTextChanged(mEditText.getText()); // refresh the counter for text already present
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mEditText.removeTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mNumText != null && mNumText.getVisibility() == VISIBLE) {
            // With a limit of 10, the 10th character shows "10/10" and the tip toast, while 4
            // characters show "4/10". A length above the limit leaves the counter text unchanged.
            if (s.length() == mTextNum) {
                mNumText.setText(String.format("%d", mTextNum) + "/"
                        + String.format("%d", mTextNum));

                if (!TextUtils.isEmpty(mTipInputMax)) {
                    if (mToast == null) {
                        // The text is set again each time, so a tip changed through setTipInputMax
                        // after the first toast still shows.
                        mToast = Toast.makeText(mContext, mTipInputMax, Toast.LENGTH_LONG);
                    }
                    mToast.setText(mTipInputMax);
                    mToast.show();
                }
            } else if (s.length() < mTextNum) {
                mNumText.setText(String.format("%d", s.length()) + "/"
                        + String.format("%d", mTextNum));
            }
            // The counter uses the secondary text color when there is text, and the quaternary
            // color when the field is empty.
            if (s.length() > 0) {
                mNumText.setTextColor(mContext.getColor(R.color.os_text_secondary_color));
            } else if (s.length() == 0) {
                mNumText.setTextColor(mContext.getColor(R.color.os_text_quaternary_color));
            }
        }
        // Runs on every change, even when the counter is hidden or has never been set up. In that
        // case mNumText may be null.
        if (mOnInputNumListener != null) {
            mOnInputNumListener.onInputNum(s, mNumText);
        }
    }

    /**
     * Called after each text change with the current text and the counter view
     */
    public interface OnInputNumListener {
        /**
         * @param editable  current text
         * @param mNumText counter text view, may be null
         */
        void onInputNum(Editable editable, TextView mNumText);
    }

}
