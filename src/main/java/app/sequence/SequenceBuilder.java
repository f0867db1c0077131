package app.sequence;

import java.util.Iterator;

import app.coroutines.Continuation;
import app.intrinsics.CoroutineIntrinsics;
import app.core.UnitValue;

public abstract class SequenceBuilder {

    public abstract Object yieldValue(Object value, Continuation continuation);

    public abstract Object yieldAllIterator(Iterator it, Continuation continuation);

    public final Object yieldAllSequence(Sequence sequence, Continuation continuation) {
        Object d = yieldAllIterator(sequence.iterator(), continuation);
        // The suspension marker passes through unchanged; any other result from yieldAllIterator
        // is reported as UnitValue.
        return d == CoroutineIntrinsics.coroutineSuspended() ? d : UnitValue.INSTANCE;
    }
}
