package app.collect;

import java.util.AbstractCollection;
import java.util.Collection;

import app.markers.SizeAware;

/**
 * size() is fixed to count(); subclasses supply only count() and iteration.
 */
public abstract class SizedCollection extends AbstractCollection implements Collection, SizeAware {
    protected SizedCollection() { }

    public abstract int count();

    @Override
    public final int size() { return this.count(); }
}
