/*
 * Lets a CancellableContinuationImpl be used wherever a Waiter is expected.
 */
package app.channels;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.Waiter;
import kotlinx.coroutines.internal.Segment;

/**
 * Forwards invokeOnCancellation to the wrapped delegate with cause and mode unchanged.
 */
final class OnUndeliveredAdapter implements Waiter {
    public final CancellableContinuationImpl delegate;

    public OnUndeliveredAdapter(CancellableContinuationImpl delegate) {
        this.delegate = delegate;
    }

    @Override
    public void invokeOnCancellation(Segment cause, int mode) {
        this.delegate.invokeOnCancellation(cause, mode);
    }
}
