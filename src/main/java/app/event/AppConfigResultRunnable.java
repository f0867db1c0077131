/*
 * Applies an app-config fetch result to the fetcher's SceneConfig, reports it to the optional
 * callback and releases the manager's pending counter.
 */
package app.event;

import app.monitor.AthenaTracker;

class AppConfigResultRunnable implements Runnable {
    final AppConfigFetcher owner;
    final ConfigResult result;

    AppConfigResultRunnable(AppConfigFetcher appConfigFetcher, ConfigResult configResult) {
        this.owner = appConfigFetcher;
        this.result = configResult;
    }

    @Override
    public void run() {
        boolean isSuccess;
        int statusCode = this.result.code;
        // Code 0 applies the payload. Code 1 records only the version and the next check time,
        // applies no data and reports failure. Any other code adds one retry and leaves the
        // schedule unchanged.
        if (statusCode != 0) {
            if (statusCode != 1) {
                owner.configStore.setRetryCount(owner.configStore.getRetryCount() + 1);
                isSuccess = false;
            } else {
                owner.configStore.setDimension(owner.version);
                // ttl is added to the current epoch milliseconds, so a ttl of 60000 puts the next
                // check one minute ahead.
                owner.configStore.markChecked(System.currentTimeMillis() + owner.ttl);
                isSuccess = false;
            }
        } else {
            isSuccess = true;
            AppHost.logger.debug("appConfig = " + ((String) this.result.data));
            ListBuilder.updateAppConfig(owner.manager, owner.configStore, (String) this.result.data);
            AthenaTracker.flush();
            owner.configStore.setDimension(owner.version);
            owner.configStore.markChecked(System.currentTimeMillis() + owner.ttl);
        }
        if (owner.callback != null) {
            owner.callback.onResult(owner.configStore.getState(), isSuccess);
        }
        // Decremented on every path, failures included.
        owner.manager.pending.decrementAndGet();
    }
}
