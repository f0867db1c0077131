/*
 * Builds a frame that shows only a title and a secondary title inside a title layout. The
 * constructor reads their text and visibility from the styled attributes, and onFinishInflate
 * finds the views by id and applies those values. The getters return null before that point.
 */
package com.transsion.overlaysuw.design;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.ViewIds;

import com.transsion.magazineservice.R;

public class TranSuwTitleLayout extends FrameLayout {

    private boolean titleVisible;
    private boolean secondaryTitleVisible;
    private String titleText;
    private TextView title;
    private TextView secondaryTitle;
    private String secondaryTitleText;
    private LinearLayout titleLayout;

    public TextView getSuwSecondaryTitle() {
        return secondaryTitle;
    }

    public TextView getSuwTitle() {
        return title;
    }

    public LinearLayout getSuwTitleLayout() {
        return titleLayout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Found only so that getSuwTitleLayout can return it.
        titleLayout = findViewById(ViewIds.titleLayout);

        title = findViewById(ViewIds.title);
        title.setText(titleText);
        // GONE removes a hidden title from the layout, and null text shows as empty.
        title.setVisibility(titleVisible ? View.VISIBLE : View.GONE);

        secondaryTitle = findViewById(ViewIds.secondaryTitle);
        secondaryTitle.setText(secondaryTitleText);
        secondaryTitle.setVisibility(secondaryTitleVisible ? View.VISIBLE : View.GONE);
    }

    protected TranSuwTitleLayout() {
        super(null);
    }

    /**
     * Inflated from a layout: what it shows comes from the suw* attributes there.
     */
    public TranSuwTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TranSuwTitleLayout);
        titleText = a.getString(R.styleable.TranSuwTitleLayout_suwTitle);
        // Visibility defaults to true when the attribute is absent.
        titleVisible = a.getBoolean(R.styleable.TranSuwTitleLayout_suwTitleVisible, true);
        secondaryTitleText = a.getString(R.styleable.TranSuwTitleLayout_suwSecondaryTitle);
        secondaryTitleVisible = a.getBoolean(R.styleable.TranSuwTitleLayout_suwSecondaryTitleVisible, true);
        a.recycle();
    }

}
