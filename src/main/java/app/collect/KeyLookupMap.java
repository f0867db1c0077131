/*
 * Package-private Map type, marked read-only for Kotlin, that adds one abstract lookup method.
 */
package app.collect;

import java.util.Map;

import kotlin.jvm.internal.markers.KMappedMarker;

interface KeyLookupMap extends Map, KMappedMarker {
    public abstract Object lookup(final Object obj);
}
