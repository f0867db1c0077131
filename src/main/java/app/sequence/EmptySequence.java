package app.sequence;

import java.util.Iterator;

import app.collect.Iterators;

/**
 * Singleton empty sequence; at() ignores the index and always returns INSTANCE.
 */
final class EmptySequence implements Sequence, Cursor2 {

    public static final EmptySequence INSTANCE = new EmptySequence();

    private EmptySequence() {}
    @Override
    public Iterator iterator() {
        return Iterators.EMPTY;
    }
    @Override
    public EmptySequence at(int index) {
        return INSTANCE;
    }
}
