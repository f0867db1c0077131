/*
 * Applies a global-config fetch result through the owning ConfirmDialogs, then always saves the
 * rebuilt global config and releases the pending counter.
 */
package app.event;

import app.monitor.AthenaTracker;

class GlobalConfigResultRunnable implements Runnable {
    final ConfirmDialogs owner;
    final ConfigResult result;

    GlobalConfigResultRunnable(ConfirmDialogs confirmDialogs, ConfigResult configResult) {
        this.owner = confirmDialogs;
        this.result = configResult;
    }

    @Override
    public void run() {
        int statusCode = this.result.code;
        // Code 0 applies the payload and schedules the next pull one pull interval ahead. Code 1
        // only reschedules, and other codes add a retry. The callback is called only on success,
        // always with state 0 and false.
        if (statusCode == 0) {
            AppHost.logger.debug("globalConfig success");
            ListBuilder.updateGlobalConfig(owner.state, (String) this.result.data);
            AthenaTracker.flush();
            owner.configStore.markChecked(System.currentTimeMillis() + owner.configStore.getPullInterval());
            if (owner.callback != null) {
                owner.callback.onResult(0, false);
            }
        } else if (statusCode == 1) {
            owner.configStore.markChecked(System.currentTimeMillis() + owner.configStore.getPullInterval());
        } else {
            owner.configStore.setRetryCount(owner.configStore.getRetryCount() + 1);
        }
        owner.state.store.saveGlobalConfig(owner.state.builder.build(), true);
        owner.state.pending.decrementAndGet();
    }
}
