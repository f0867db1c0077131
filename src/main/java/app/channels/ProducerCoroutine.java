package app.channels;

import t4.f0_2;
import y3.w_2;

final class ProducerCoroutine extends DelegatingChannel implements ProducerScope {
    public ProducerCoroutine(c4.g_2 parentContext, Channel channel) {
        super(parentContext, channel, true, true);
    }

    /**
     * A failure closes the channel with its cause; if close returns false and the cause was not
     * handled, it goes to f0_2.a with the context.
     */
    @Override
    protected void E0(Throwable cause, boolean handled) {
        if (!getDelegate().close(cause) && !handled) {
            f0_2.a(getContext(), cause);
        }
    }

    @Override
    public void F0(Object value) {
        onCompletedValue((w_2) value);
    }

    /**
     * Normal completion closes the channel without a cause; the value is not used.
     */
    protected void onCompletedValue(w_2 value) {
        SendChannel.SendChannelDefaults.closeWithDefaults(getDelegate(), null, 1, null);
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }
}
