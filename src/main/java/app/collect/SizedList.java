package app.collect;

import java.util.AbstractList;
import java.util.List;

import kotlin.jvm.internal.markers.KMutableList;

public abstract class SizedList extends AbstractList implements List, KMutableList {
    protected SizedList() { }

    public abstract int count();

    public abstract Object elementAt(final int i);

    @Override
    public final Object remove(final int i) { return this.elementAt(i); }

    /**
     * size() is fixed to count(), so subclasses implement count() instead.
     */
    @Override
    public final int size() { return this.count(); }
}
