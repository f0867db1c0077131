/*
 * Iterator whose hasNext takes a continuation and whose next returns the element.
 */
package app.channels;

public interface ChannelIterator {
    Object hasNext(kotlin.coroutines.Continuation continuation);

    Object next();
}
