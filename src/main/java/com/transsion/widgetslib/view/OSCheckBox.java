package com.transsion.widgetslib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.transsion.widgetslib.drawable.OSCheckedDrawable;

/**
 * A check box drawn by {@link OSCheckedDrawable}; a change of state animates the box from where it
 * stood.
 */
public class OSCheckBox extends CheckBox {
    public static final String TAG = "OSCheckBox";

    private OSCheckedDrawable mDrawable;

    public OSCheckBox(Context context) {
        this(context, null);
    }

    public OSCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public OSCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDrawable = OSCheckedDrawable.getInstance(context, isChecked());
        setButtonDrawable(mDrawable);
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // the super constructor sets the state before the drawable exists
        if (changed && mDrawable != null) {
            OSCheckedDrawable next = OSCheckedDrawable.getInstance(getContext(), checked);
            next.start(mDrawable);
            mDrawable = next;
            setButtonDrawable(next);
        }
    }
}
