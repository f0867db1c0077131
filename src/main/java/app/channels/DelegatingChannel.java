package app.channels;

import java.util.concurrent.CancellationException;

import t4.q1_2;
import t4.x1_2;

// coroutine that forwards every channel operation to the wrapped channel
public abstract class DelegatingChannel extends t4.a_2 implements Channel {
    private final Channel delegate;

    public DelegatingChannel(c4.g_2 parentContext, Channel delegate, boolean active, boolean initParentJob) {
        super(parentContext, active, initParentJob);
        this.delegate = delegate;
    }

    /**
     * Cancels the wrapped channel first, then this coroutine, with the same exception.
     */
    @Override
    public void G(Throwable cause) {
        CancellationException cancellationException = x1_2.w0(this, cause, null, 1, null);
        this.delegate.b(cancellationException);
        E(cancellationException);
    }

    protected final Channel getDelegate() {
        return this.delegate;
    }

    /**
     * Returns itself, since this object is both the coroutine and the channel.
     */
    public final Channel getChannel() {
        return this;
    }

    /**
     * A second cancel is a no-op; a null cause is replaced by an exception built for this
     * coroutine.
     */
    @Override
    public final void b(CancellationException cause) {
        if (isCancelled()) {
            return;
        }
        if (cause == null) {
            cause = new q1_2(x1_2.z(this), null, this);
        }
        G(cause);
    }

    @Override
    public Object poll() {
        // Every channel operation below passes straight to the delegate, so buffering and closing
        // follow the wrapped channel.
        return this.delegate.poll();
    }

    @Override
    public ChannelIterator iterator() {
        return this.delegate.iterator();
    }

    @Override
    public Object receive(c4.d_2 continuation) {
        Object receive = this.delegate.receive(continuation);
        d4.b_2.c();
        return receive;
    }

    @Override
    public boolean close(Throwable cause) {
        return this.delegate.close(cause);
    }

    @Override
    public Object send(Object value, c4.d_2 continuation) {
        return this.delegate.send(value, continuation);
    }

    @Override
    public Object trySend(Object element) {
        return this.delegate.trySend(element);
    }

    @Override
    public void invokeOnClose(l4.l_2 handler) {
        this.delegate.invokeOnClose(handler);
    }

    @Override
    public boolean isClosedForSend() {
        return this.delegate.isClosedForSend();
    }
}
