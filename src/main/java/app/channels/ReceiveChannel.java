/*
 * The receiving side of a channel: poll, iteration, receive with a continuation, and b.
 */
package app.channels;

import java.util.concurrent.CancellationException;

public interface ReceiveChannel {
    void b(CancellationException cause);

    Object poll();

    ChannelIterator iterator();

    Object receive(kotlin.coroutines.Continuation continuation);
}
