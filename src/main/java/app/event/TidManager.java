package app.event;

import java.util.List;

/**
 * Drops the stored events and files of the app ids that their config switched off.
 */
public class TidManager {
    private final EventStore store;
    private final List<Long> offAppIds;

    TidManager(EventStore store, List<Long> offAppIds) {
        this.store = store;
        this.offAppIds = offAppIds;
    }

    static void cleanup(TidManager manager) {
        manager.store.cleanupEvents(manager.offAppIds, true, new TidChangeListener(manager));
    }
}
