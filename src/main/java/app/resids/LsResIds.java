/*
 * Gives lock-screen code its view ids under short names. Each constant holds the same int as its
 * R.id entry, so findViewById(LsResIds.arrow) and findViewById(R.id.ls_arrow) find the same view.
 */
package app.resids;

import com.transsion.magazineservice.R;

/**
 * The view ids of the lock-screen layouts (res/layout/ls_*.xml).
 */
public abstract class LsResIds {
    public static final int lsHost = R.id.ls_host;
    public static final int wallpaper_view = R.id.ls_wallpaper_view;
    public static final int wallpaper_stub = R.id.ls_wallpaper_stub;
    public static final int ribbonContent = R.id.ls_ribbon_content;
    public static final int corner_back = R.id.ls_corner_back;
    public static final int widget_icon = R.id.ls_widget_icon;
    public static final int divider = R.id.ls_divider;
    public static final int primary_text = R.id.ls_primary_text;
    public static final int secondary_text = R.id.ls_secondary_text;
    public static final int arrow = R.id.ls_arrow;
    public static final int more_text = R.id.ls_more_text;
    /**
     * This id and event_view are two distinct ids, so a lookup by one does not find the other's
     * view.
     */
    public static final int ribbonEventViewId = R.id.ls_ribbon_event_view;
    public static final int event_view = R.id.ls_event_view;
    public static final int ribbonControl = R.id.ls_ribbon_control;
}
