/*
 * A property read with no receiver, exposed as a zero-argument function.
 */
package app.typecast;

import kotlin.jvm.functions.Function0;

public abstract interface ReadableValue extends PropertyDescriptor, Function0 {
    Object get();
}
