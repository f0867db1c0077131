package resources;

import com.transsion.magazineservice.R;

/**
 * The ids of the parts that the setup-wizard layouts (com.transsion.overlaysuw.design) look up
 * among their children.
 */
public final class ViewIds {
    public static final int iconImage = R.id.suw_icon;
    public static final int title = R.id.suw_title;
    public static final int secondaryTitle = R.id.suw_secondary_title;
    public static final int titleLayout = R.id.suw_title_layout;
    public static final int navbarBack = R.id.suw_navbar_back;
    public static final int navbarNext = R.id.suw_navbar_next;
}
