/*
 * A coroutine scope that can also send, and exposes its send channel.
 */
package app.channels;

import kotlinx.coroutines.CoroutineScope;

public interface ProducerScope extends CoroutineScope, SendChannel {
    SendChannel getChannel();
}
