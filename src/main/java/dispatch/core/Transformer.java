package dispatch.core;

import kotlinx.coroutines.DebugStringsKt;

/**
 * Abstract object-to-object conversion whose toString prints SimpleName@hexAddress.
 */
public abstract class Transformer {
    public abstract Object transform(Object obj);

    public String toString() {
        return DebugStringsKt.getClassSimpleName(this) + '@' + DebugStringsKt.getHexAddress(this);
    }
}
