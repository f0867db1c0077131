package com.transsion.widgetslib.drawable;

/**
 * A drawable that animates into its own state starting from where another one stands, so that a
 * state change can turn back midway.
 */
public interface ReversibleDrawable {
    void start(ReversibleDrawable from);

    void stop();

    boolean isRunning();
}
