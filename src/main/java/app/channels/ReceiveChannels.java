/*
 * Cancels a consumed channel, delegating the failure conversion to ChannelCancellation.
 */
package app.channels;

public abstract class ReceiveChannels {
    public static final void cancelConsumed(ReceiveChannel receiveChannel, Throwable th) {
        ChannelCancellation.cancelWithCause(receiveChannel, th);
    }
}
