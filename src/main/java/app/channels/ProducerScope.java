package app.channels;

import t4.g0_2;

/**
 * Producer scope; getChannel gives the send side the producer writes to.
 */
public interface ProducerScope extends g0_2, SendChannel {
    SendChannel getChannel();
}
