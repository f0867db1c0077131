package app.resids;

import com.transsion.magazineservice.R;

/**
 * The texts of the built-in wallpapers: one description for each of the three, the default
 * button text, and the text shown in place of a replaced description.
 */
public abstract class BuiltInWpCountryIds {
    public static final int countryId1 = R.string.builtin_wp_desc_1;
    public static final int countryId2 = R.string.builtin_wp_desc_2;
    public static final int countryId3 = R.string.builtin_wp_desc_3;
    public static final int default_cta_text = R.string.default_cta_text;
    public static final int replace_content_text = R.string.replace_content_text;
}
