/*
 * Exposes one drawable resource id as a constant for code that references it.
 */
package app.resources;

import com.transsion.magazineservice.R;

public abstract class DrawableResIds {
    public static final int idSingle = R.drawable.suw_navbar_next_itel_bg;
}
