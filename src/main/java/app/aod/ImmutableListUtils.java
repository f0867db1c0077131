/*
 * Copies an array into a new list wrapped as unmodifiable; a null element or a null array throws
 * NullPointerException.
 */
package app.aod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableListUtils {
    public static java.util.List toImmutableList(Object[] items) {
        ArrayList arrayList = new ArrayList(items.length);
        for (Object item : items) {
            arrayList.add(Objects.requireNonNull(item));
        }

        return Collections.unmodifiableList(arrayList);
    }
}
