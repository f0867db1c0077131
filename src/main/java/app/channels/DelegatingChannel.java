/*
 * A coroutine that also acts as a channel. Every send, receive, poll, close and query goes
 * straight to the wrapped channel, while cancellation reaches both. b makes a
 * JobCancellationException when given null, and cancelInternal hands the resulting exception to
 * the delegate's b before it cancels the coroutine itself.
 */
package app.channels;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.JobCancellationException;

// coroutine that forwards every channel operation to the wrapped channel
public abstract class DelegatingChannel extends AbstractCoroutine implements Channel {
    private final Channel delegate;

    public DelegatingChannel(kotlin.coroutines.CoroutineContext parentContext, Channel delegate, boolean active, boolean initParentJob) {
        super(parentContext, active, initParentJob);
        this.delegate = delegate;
    }

    @Override
    public void cancelInternal(Throwable cause) {
        // The cause is converted once, so the delegate and the coroutine are cancelled with the
        // same exception object.
        CancellationException cancellationException = toCancellationException(cause, null);
        this.delegate.b(cancellationException);
        cancelCoroutine(cancellationException);
    }

    protected final Channel getDelegate() {
        return this.delegate;
    }

    public final Channel getChannel() {
        // This returns the wrapper, not the delegate, so cancelling through the result also
        // cancels the coroutine.
        return this;
    }

    @Override
    public final void b(CancellationException cause) {
        // A second cancel does nothing once the coroutine is already cancelled.
        if (isCancelled()) {
            return;
        }
        if (cause == null) {
            cause = new JobCancellationException(cancellationExceptionMessage(), null, this);
        }
        cancelInternal(cause);
    }

    @Override
    public Object poll() {
        return this.delegate.poll();
    }

    @Override
    public ChannelIterator iterator() {
        return this.delegate.iterator();
    }

    @Override
    public Object receive(kotlin.coroutines.Continuation continuation) {
        Object receive = this.delegate.receive(continuation);
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        return receive;
    }

    @Override
    public boolean close(Throwable cause) {
        return this.delegate.close(cause);
    }

    @Override
    public Object send(Object value, kotlin.coroutines.Continuation continuation) {
        return this.delegate.send(value, continuation);
    }

    @Override
    public Object trySend(Object element) {
        return this.delegate.trySend(element);
    }

    @Override
    public void invokeOnClose(kotlin.jvm.functions.Function1 handler) {
        this.delegate.invokeOnClose(handler);
    }

    @Override
    public boolean isClosedForSend() {
        return this.delegate.isClosedForSend();
    }
}
