/*
 * Abstract read-only collection whose final size() returns count(), so subclasses supply count()
 * and iterator() instead of size().
 */
package app.collect;

import java.util.AbstractCollection;
import java.util.Collection;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class SizedCollection extends AbstractCollection implements Collection, KMappedMarker {
    protected SizedCollection() { }

    public abstract int count();

    @Override
    public final int size() { return this.count(); }
}
