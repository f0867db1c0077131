package app.channels;

import t4.n_2;
import t4.r2_2;
import dispatch.core.c0_2;

/**
 * Forwards b to the wrapped delegate with cause and mode unchanged.
 */
final class OnUndeliveredAdapter implements r2_2 {
    public final n_2 delegate;

    public OnUndeliveredAdapter(n_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void b(c0_2 cause, int mode) {
        this.delegate.b(cause, mode);
    }
}
