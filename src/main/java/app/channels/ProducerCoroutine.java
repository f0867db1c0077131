package app.channels;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

final class ProducerCoroutine extends DelegatingChannel implements ProducerScope {
    public ProducerCoroutine(kotlin.coroutines.CoroutineContext parentContext, Channel channel) {
        super(parentContext, channel, true, true);
    }

    /**
     * A failure closes the channel with its cause; if close returns false and the cause was not
     * handled, it goes to handleCoroutineException with the context.
     */
    @Override
    protected void onCancelled(Throwable cause, boolean handled) {
        if (!getDelegate().close(cause) && !handled) {
            CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), cause);
        }
    }

    @Override
    public void onCompleted(Object value) {
        onCompletedValue((Unit) value);
    }

    /**
     * Normal completion closes the channel without a cause; the value is not used.
     */
    protected void onCompletedValue(Unit value) {
        SendChannel.SendChannelDefaults.closeWithDefaults(getDelegate(), null, 1, null);
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }
}
