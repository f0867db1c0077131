/*
 * Fetches the global config on a pool thread, then posts the result to the front of the worker
 * handler's queue (the handler ThreadPools.execute set), so it is handled before messages already
 * waiting there.
 */
package app.event;

import app.config.SceneConfig;

/**
 * The global-config fetch; its result is handled on the SDK's worker.
 */
class ConfirmDialogs extends GlobalConfigTask {
    final ListBuilder state;
    final SceneConfig configStore;
    final ConfigCallback callback;

    ConfirmDialogs(ListBuilder state, String key, long timeout, SceneConfig configStore, ConfigCallback callback) {
        super(key, timeout);
        this.state = state;
        this.configStore = configStore;
        this.callback = callback;
    }

    @Override
    public Object fetch() {
        ConfigResult result = buildRequest();
        handler.postAtFrontOfQueue(new GlobalConfigResultRunnable(this, result));
        return result;
    }
}
