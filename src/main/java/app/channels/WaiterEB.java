package app.channels;

import kotlinx.coroutines.Waiter;

/**
 * Holds one Waiter handler; toString shows it for debugging.
 */
final class WaiterEB {
    public final Waiter handler;

    public WaiterEB(Waiter handler) {
        this.handler = handler;
    }

    public String toString() {
        return "WaiterEB(" + this.handler + ')';
    }
}
