/*
 * Abstract list marked mutable for Kotlin whose size() is final and returns count(), so subclasses
 * define count(), get(int) and removeAt(int).
 */
package app.collect;

import java.util.AbstractList;
import java.util.List;

import kotlin.jvm.internal.markers.KMutableList;

public abstract class SizedList extends AbstractList implements List, KMutableList {
    protected SizedList() { }

    /**
     * Must match the number of elements reachable through get(int), since AbstractList iterates by
     * index up to size().
     */
    public abstract int count();

    public abstract Object removeAt(final int i);

    /**
     * remove(int) is fixed to removeAt(int), so subclasses implement removeAt(int) instead.
     */
    @Override
    public final Object remove(final int i) { return this.removeAt(i); }

    @Override
    public final int size() { return this.count(); }
}
