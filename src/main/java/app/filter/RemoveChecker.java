package app.filter;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import java.util.List;

/**
 * Decides whether a stored wallpaper is dropped: offlineTimeout is the temporary block of offline
 * sources, removedIds the ids removed on the device, removeIds those the interval config removes.
 */
public interface RemoveChecker {
    boolean shouldRemove(boolean offlineTimeout, OnlineWp wp, String removedIds, List<String> removeIds);
}
