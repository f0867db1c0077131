/*
 * Picks the channel class and buffer size from a requested capacity and overflow policy, and fills
 * in omitted arguments from a bit mask.
 */
package app.channels;

import kotlinx.coroutines.channels.BufferOverflow;

public final class ChannelsKt {
    // capacity -2: default buffer, -1: conflated, 0: rendezvous, Integer.MAX_VALUE: unlimited
    public static final Channel createChannel(int capacity, BufferOverflow onBufferOverflow, kotlin.jvm.functions.Function1 onUndeliveredElement) {
        ArrayChannel conflatedChannel;
        // For an ordinary capacity, SUSPEND gives an ArrayChannel of that size. Any other policy
        // gives a ConflatedChannel, so createChannel(8, DROP_LATEST, null) yields
        // ConflatedChannel(8, DROP_LATEST).
        if (capacity != -2) {
            if (capacity != -1) {
                if (capacity != 0) {
                    if (capacity != Integer.MAX_VALUE) {
                        if (onBufferOverflow == BufferOverflow.SUSPEND) {
                            conflatedChannel = new ArrayChannel(capacity, onUndeliveredElement);
                        } else {
                            conflatedChannel = new ConflatedChannel(capacity, onBufferOverflow, onUndeliveredElement);
                        }
                    } else {
                        conflatedChannel = new ArrayChannel(Integer.MAX_VALUE, onUndeliveredElement);
                    }
                } else if (onBufferOverflow == BufferOverflow.SUSPEND) {
                    conflatedChannel = new ArrayChannel(0, onUndeliveredElement);
                } else {
                    // A rendezvous request with a dropping policy becomes a one-slot
                    // ConflatedChannel that uses that policy.
                    conflatedChannel = new ConflatedChannel(1, onBufferOverflow, onUndeliveredElement);
                }
            } else if (onBufferOverflow == BufferOverflow.SUSPEND) {
                // Conflated means one slot that drops the oldest element. Only the default SUSPEND
                // is accepted here, and any other policy throws.
                conflatedChannel = new ConflatedChannel(1, BufferOverflow.DROP_OLDEST, onUndeliveredElement);
            } else {
                throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow".toString());
            }
        } else if (onBufferOverflow == BufferOverflow.SUSPEND) {
            // The size comes from the system property, 64 when it is unset.
            conflatedChannel = new ArrayChannel(Channel.Defaults.getDEFAULT_BUFFER(), onUndeliveredElement);
        } else {
            conflatedChannel = new ConflatedChannel(1, onBufferOverflow, onUndeliveredElement);
        }
        return conflatedChannel;
    }

    // bits of i2 select which arguments take their default value
    public static Channel createChannelWithDefaults(int i, BufferOverflow bufferOverflow, kotlin.jvm.functions.Function1 onUndeliveredFunction, int i2, Object obj) {
        // Mask 7 gives createChannel(0, SUSPEND, null), a rendezvous ArrayChannel. obj is not
        // read.
        if ((i2 & 1) != 0) {
            i = 0;
        }
        if ((i2 & 2) != 0) {
            bufferOverflow = BufferOverflow.SUSPEND;
        }
        if ((i2 & 4) != 0) {
            onUndeliveredFunction = null;
        }
        return createChannel(i, bufferOverflow, onUndeliveredFunction);
    }
}
