package utils;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Opens the multi-tab article screen on the given pages, with the tab of the given position in
 * front.
 */
public abstract class WebPagerNavigator {

    /**
     * items are WebPagerItem parcelables, read back under "webPagerItemList".
     */
    public static void openTabs(Context context, int position, ArrayList items) {
        Intent intent = new Intent().setClassName("com.transsion.magazineservice",
                "com.transsion.magazineservice.wallpaper.ExploreMultiTabsActivity");
        intent.putParcelableArrayListExtra("webPagerItemList", items);
        intent.putExtra("webPagerItemPosition", position);
        context.startActivity(intent);
    }
}
