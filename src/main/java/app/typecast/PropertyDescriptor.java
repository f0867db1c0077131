/*
 * Describes a Kotlin callable property with const and lateinit queries, plus a nested
 * accessor-function type.
 */
package app.typecast;

import kotlin.reflect.KCallable;

public abstract interface PropertyDescriptor extends KCallable {
    public abstract boolean isConst();
    public abstract boolean isLateinit();

    public abstract interface AccessorFunction extends FunctionDescriptor {}
}
