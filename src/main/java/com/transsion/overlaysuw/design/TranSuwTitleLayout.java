package com.transsion.overlaysuw.design;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.ViewIds;

/**
 * Title-only setup wizard layout: a title layout with a title and a secondary title, and no icon
 * or navigation buttons.
 */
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
        titleLayout = findViewById(ViewIds.titleLayout);

        title = findViewById(ViewIds.title);
        title.setText(titleText);
        title.setVisibility(titleVisible ? View.VISIBLE : View.GONE);

        secondaryTitle = findViewById(ViewIds.secondaryTitle);
        secondaryTitle.setText(secondaryTitleText);
        // Only the flag decides visibility here; a null secondary text does not hide the view.
        secondaryTitle.setVisibility(secondaryTitleVisible ? View.VISIBLE : View.GONE);
    }

    protected TranSuwTitleLayout() {
        super(null);
    }

}
