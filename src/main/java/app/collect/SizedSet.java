/*
 * Abstract set whose final size() returns count(); subclasses provide count() and iterator().
 */
package app.collect;

import java.util.AbstractSet;
import java.util.Set;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class SizedSet extends AbstractSet implements Set, KMappedMarker {
    protected SizedSet() { }

    public abstract int count();

    @Override
    public final int size() { return this.count(); }
}
