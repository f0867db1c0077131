/*
 * Singleton sequence with no elements: iteration ends at once, and at returns this same instance
 * for any index.
 */
package app.sequence;

import java.util.Collections;
import java.util.Iterator;

import kotlin.sequences.Sequence;

final class EmptySequence implements Sequence, Cursor2 {

    public static final EmptySequence INSTANCE = new EmptySequence();

    private EmptySequence() {}
    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }
    @Override
    public EmptySequence at(int index) {
        return INSTANCE;
    }
}
