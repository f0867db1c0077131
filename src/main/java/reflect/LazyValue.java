/*
 * Memoizes a Supplier's result on first get using double-checked locking on a volatile field; a
 * null result is not stored, so the supplier is called again on the next get.
 */
package reflect;

import java.util.function.Supplier;

public class LazyValue {
    private final Supplier supplier;
    private volatile Object value;

    public LazyValue(Supplier supplier) {
        this.supplier = supplier;
    }

    public final Object get() {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = supplier.get();
                }
            }
        }
        return value;
    }
}
