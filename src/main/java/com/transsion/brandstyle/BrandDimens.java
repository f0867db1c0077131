package com.transsion.brandstyle;

import com.transsion.magazineservice.R;

/**
 * The dialogs' corner radius and their distances from the bottom of the screen.
 */
public abstract class BrandDimens {
    public static final int dialogCornerRadius = R.dimen.brand_dialog_corner_radius;
    public static final int dialogBottomOffsetPhone = R.dimen.brand_dialog_bottom_offset_phone;
    public static final int dialogBottomOffsetTablet = R.dimen.brand_dialog_bottom_offset_tablet;
    public static final int contentBottomMargin = R.dimen.brand_content_bottom_margin;
    public static final int contentBottomMarginPhone = R.dimen.brand_content_bottom_margin_phone;
    public static final int contentBottomMarginTablet = R.dimen.brand_content_bottom_margin_tablet;
}
