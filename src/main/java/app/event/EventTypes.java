/*
 * Joins four event type names into one ampersand-separated constant.
 */
package app.event;

public abstract class EventTypes {

    public final static String eventTypes = String.format("%s&%s&%s&%s",
            "app_launch",
            "page_enter",
            "app_active",
            "page_view");
}
