/*
 * Turns an optional failure into the exception used to cancel a receive channel. A
 * CancellationException passes through unchanged, any other throwable is wrapped with a message
 * and kept as its cause, and null stays null.
 */
package app.channels;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.ExceptionsKt;

abstract class ChannelCancellation {
    public static final void cancelWithCause(ReceiveChannel receiveChannel, Throwable th) {
        CancellationException cancellationException;
        CancellationException cancellationException2 = null;
        if (th != null) {
            if (th instanceof CancellationException) {
                cancellationException = (CancellationException) th;
            } else {
                cancellationException = null;
            }
            if (cancellationException == null) {
                cancellationException2 = ExceptionsKt.CancellationException("Channel was consumed, consumer had failed", th);
            } else {
                cancellationException2 = cancellationException;
            }
        }
        // b is called even when no failure was given, with null.
        receiveChannel.b(cancellationException2);
    }
}
