/*
 * Receives a config state and a flag; callers here pass whether the fetch succeeded.
 */
package app.event;

public abstract class ConfigCallback {
    public abstract void onResult(int state, boolean isProcessing);
}
