/*
 * Adapts the app's Channel interface onto a kotlinx.coroutines channel held in one private field.
 * Every operation forwards to that channel, so buffering, suspension, closing and
 * undelivered-element callbacks all follow the library's rules.
 */
package app.channels

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel as BufferedChannel

/**
 * Channel over kotlinx.coroutines' buffered channel of the given capacity (0: rendezvous,
 * Integer.MAX_VALUE: unlimited). A full buffer suspends the sender unless onBufferOverflow says
 * otherwise.
 */
@Suppress("UNCHECKED_CAST")
open class ArrayChannel(
    capacity: Int,
    onBufferOverflow: BufferOverflow,
    onUndeliveredElement: ((Any?) -> Unit)?
) : Channel {
    /**
     * Without an overflow policy the channel keeps SUSPEND, so a full buffer makes send wait.
     */
    constructor(capacity: Int, onUndeliveredElement: ((Any?) -> Unit)?) :
        this(capacity, BufferOverflow.SUSPEND, onUndeliveredElement)

    private val channel = BufferedChannel(capacity, onBufferOverflow, onUndeliveredElement)

    override fun b(cause: CancellationException?) = channel.cancel(cause)

    /**
     * tryReceive never suspends, and getOrNull turns an empty or closed channel into null, so a
     * null element and no element look the same here.
     */
    override fun poll(): Any? = channel.tryReceive().getOrNull()

    override fun iterator(): ChannelIterator = object : ChannelIterator {
        private val iterator = channel.iterator()

        // hasNext suspends until an element arrives or the channel closes; next must follow a
        // hasNext that returned true.
        override suspend fun hasNext(): Any = iterator.hasNext()

        override fun next(): Any? = iterator.next()
    }

    override suspend fun receive(): Any? = channel.receive()

    override fun close(cause: Throwable?): Boolean = channel.close(cause)

    override suspend fun send(element: Any?): Any = channel.send(element)

    override fun trySend(element: Any?): Any = channel.trySend(element)

    /**
     * The handler is cast unchecked to the library's close-cause callback, which is why the class
     * suppresses that warning.
     */
    override fun invokeOnClose(handler: Function1<*, *>?) =
        channel.invokeOnClose(handler as (Throwable?) -> Unit)

    override fun isClosedForSend(): Boolean = channel.isClosedForSend
}
