package app.channels

import kotlinx.coroutines.channels.BufferOverflow

/**
 * Channel whose full buffer never suspends the sender: DROP_OLDEST drops the oldest element to
 * take the new one, DROP_LATEST drops the new one.
 */
class ConflatedChannel(
    capacity: Int,
    onBufferOverflow: BufferOverflow,
    onUndeliveredElement: ((Any?) -> Unit)?
) : ArrayChannel(capacity, onBufferOverflow, onUndeliveredElement)
