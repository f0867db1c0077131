package app.channels;

/**
 * hasNext takes a continuation and may suspend before answering.
 */
public interface ChannelIterator {
    Object hasNext(c4.d_2 continuation);

    Object next();
}
