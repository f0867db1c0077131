/*
 * Fetches one app's configuration on the calling thread through the inherited buildRequest. It
 * then posts an AppConfigResultRunnable at the front of the handler's queue, so the result is
 * applied there before other queued work, and also returns the raw result.
 */
package app.event;

import app.config.SceneConfig;

class AppConfigFetcher extends AppConfigTask {
    final ListBuilder manager;
    final SceneConfig configStore;
    final int version;
    final long ttl;
    final ConfigCallback callback;

    AppConfigFetcher(ListBuilder manager, int appId, String key, long timeout,
                      SceneConfig configStore, int version, long ttl, ConfigCallback callback) {
        super(appId, key, timeout);
        this.manager = manager;
        this.configStore = configStore;
        this.version = version;
        this.ttl = ttl;
        this.callback = callback;
    }

    @Override
    public Object fetch() {
        ConfigResult result = super.buildRequest();
        handler.postAtFrontOfQueue(new AppConfigResultRunnable(this, result));
        return result;
    }
}
