/*
 * Static registry of uids, kept in a copy-on-write list, plus a host app id. addUid skips
 * duplicates and reports whether it added the uid. containsUid maps the long through
 * AppHost.toAppId before the lookup. setHostAppId warns when a nonzero id is already set but still
 * overwrites it.
 */
package app.uid;

import app.event.AppHost;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class UidRegistry {

    private static CopyOnWriteArrayList uidList = new CopyOnWriteArrayList();
    private static int hostAppId = 0;

    public static CopyOnWriteArrayList getUidList() {
        return uidList;
    }

    public static boolean addUid(int uid) {
        return uidList.addIfAbsent(Integer.valueOf(uid));
    }


    public static boolean containsUid(long uid) {
        return uidList.contains(AppHost.toAppId(uid));
    }

    public static int getHostAppId() {
        return hostAppId;
    }

    public static void setHostAppId(int hostAppId) {
        if (UidRegistry.hostAppId != 0) {
            AppHost.logger.warn("The host appId has been set 2 times");
        }
        UidRegistry.hostAppId = hostAppId;
    }
}
