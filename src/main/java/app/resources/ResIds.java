package app.resources;

import com.transsion.magazineservice.R;

/**
 * Copies of the R dimens of the setup-wizard layouts, exposed as constants of this class.
 */
public abstract class ResIds {
    public static final int idFirst = R.dimen.suw_content_margin_large_screen;
    public static final int idSecond = R.dimen.suw_title_content_spacing;
    public static final int idThird = R.dimen.suw_content_top_space;
    public static final int idFourth = R.dimen.suw_content_bottom_spacing;
}
