/*
 * Runnable that runs TidManager.cleanup for the manager passed at construction.
 */
package app.event;

class CleanupRunnable implements Runnable {
    final TidManager manager;

    CleanupRunnable(TidManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        TidManager.cleanup(manager);
    }
}
