/*
 * Wraps one item in an unmodifiable one-element list; a null item throws NullPointerException.
 */
package app.aod;

import java.util.List;

public abstract class SingletonListUtils {
    public static List singletonList(Object item) {
        return ImmutableListUtils.toImmutableList(new Object[]{item});
    }
}
