package dispatch.core;

import coroutines.DebugStrings;

public abstract class Transformer {
    public abstract Object transform(Object obj);

    /**
     * Identity text: class name and hex address joined by '@', regardless of state.
     */
    public String toString() {
        return DebugStrings.className(this) + '@' + DebugStrings.hexAddress(this);
    }
}
