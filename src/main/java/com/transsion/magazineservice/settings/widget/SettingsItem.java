/*
 * A settings row built from a layout whose child views carry fixed ids. onFinishInflate looks them
 * up once, and each setter then forwards to one of them: the title, summary, switch, tip, arrow or
 * red dot. Callers may use the setters only after inflation, because the fields are null until
 * then. setItemEnable changes the enabled state, the alpha and the switch together, and
 * setSummaryText also resets the padding of the title and summary container.
 */
package com.transsion.magazineservice.settings.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.transsion.magazineservice.R;

import app.log.DebugLog;

public class SettingsItem extends RelativeLayout {

    public static final String TAG = "SettingsItem";

    private TextView mTitle;
    private TextView mSummary;
    private ViewGroup mTitleSummaryContainer;
    private Switch mSwitch;
    private View mTipView;
    private View mArrow;
    private View mViewRedPoint;

    public SettingsItem(Context context) {
        this(context, null);
    }

    public SettingsItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public boolean getSwitchChecked() {
        return mSwitch.isChecked();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLog.debug(TAG, "onAttachedToWindow()");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLog.debug(TAG, "onDetachedFromWindow()");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById returns null for any id the inflated layout lacks, so a later setter that
        // touches that view throws a NullPointerException.
        mTitle = findViewById(R.id.mgz_settings_item_title);
        mSummary = findViewById(R.id.mgz_settings_item_summary);
        mSwitch = findViewById(R.id.mgz_settings_item_switch);
        mTipView = findViewById(R.id.mgz_settings_item_tip);
        mArrow = findViewById(R.id.mgz_settings_item_arrow);
        mViewRedPoint = findViewById(R.id.mgz_view_red_point);
        mTitleSummaryContainer = findViewById(R.id.mgz_settings_item_left_widget);
    }

    public void setArrowLayoutVisibility(int arrowVisibility) {
        mArrow.setVisibility(arrowVisibility);
    }

    public void setItemEnable(boolean enable) {
        setEnabled(enable);
        mSwitch.setEnabled(enable);
        // A disabled row is drawn at 30% opacity, and the switch is disabled along with the row.
        setAlpha(enable ? 1.0f : 0.3f);
        // Disabling a row whose switch is visible also unchecks the switch, which fires any
        // checked-change listener if it was on. Enabling the row again does not restore the
        // earlier checked state.
        if (mSwitch.getVisibility() == View.VISIBLE) {
            if (!enable) {
                DebugLog.debug(TAG, "setSwitchChecked(): set false");
                mSwitch.setChecked(false);
            }
        }
    }

    public void setRedPointVisibility(int visibility) {
        mViewRedPoint.setVisibility(visibility);
    }

    public void setSummaryText(String summary) {
        // A null or empty summary hides the summary view. In both cases the container gets the
        // same top and bottom padding from this dimension.
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.settings_container_padding_top_bottom);
        if (TextUtils.isEmpty(summary)) {
            mSummary.setVisibility(GONE);
        } else {
            mSummary.setText(summary);
            mSummary.setVisibility(VISIBLE);
        }
        mTitleSummaryContainer.setPaddingRelative(0, verticalSpace, 0, verticalSpace);
    }

    public void setSwitchChecked(boolean checked) {
        DebugLog.debug(TAG, "setSwitchChecked():" + checked);
        mSwitch.setChecked(checked);
    }

    public void setSwitchListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        mSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void setSwitchOnClickListener(OnClickListener onClickListener) {
        mSwitch.setOnClickListener(onClickListener);
    }

    public void setSwitchVisibility(int visibility) {
        mSwitch.setVisibility(visibility);
    }

    public void setTipLayoutVisibility(int tipVisibility) {
        mTipView.setVisibility(tipVisibility);
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }
}
