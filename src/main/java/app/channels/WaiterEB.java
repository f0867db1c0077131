package app.channels;

import t4.r2_2;

/**
 * Holds one r2_2 handler; toString shows it for debugging.
 */
final class WaiterEB {
    public final r2_2 handler;

    public WaiterEB(r2_2 handler) {
        this.handler = handler;
    }

    public String toString() {
        return "WaiterEB(" + this.handler + ')';
    }
}
