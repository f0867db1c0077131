package app.sequence;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.sequences.Sequence;

public abstract class SequenceBuilder {

    public abstract Object yieldValue(Object value, Continuation continuation);

    public abstract Object yieldAllIterator(Iterator it, Continuation continuation);

    public final Object yieldAllSequence(Sequence sequence, Continuation continuation) {
        Object d = yieldAllIterator(sequence.iterator(), continuation);
        // The suspension marker passes through unchanged; any other result from yieldAllIterator
        // is reported as Unit.
        return d == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? d : Unit.INSTANCE;
    }
}
