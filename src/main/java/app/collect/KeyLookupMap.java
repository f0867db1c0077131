package app.collect;

import java.util.Map;

import app.markers.SizeAware;

/**
 * Adds lookup(Object) to Map, which implementations must provide.
 */
interface KeyLookupMap extends Map, SizeAware {
    public abstract Object lookup(final Object obj);
}
