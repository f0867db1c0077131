package com.transsion.brandstyle;

import com.transsion.magazineservice.R;

/**
 * The view ids of the dialog layouts (BrandLayouts).
 */
public abstract class BrandIds {
    public static final int dialogContainer = R.id.brand_dialog_container;
    public static final int contentLayout = R.id.brand_content_layout;
    public static final int dismissArea = R.id.brand_dismiss_area;
    public static final int title = R.id.brand_title;
    public static final int message = R.id.brand_message;
    public static final int positiveButton = R.id.brand_positive_button;
    public static final int negativeButton = R.id.brand_negative_button;
}
