/*
 * Adds a setter to a gettable property; the setter is a Kotlin property accessor that also acts as
 * a two-argument function.
 */
package app.typecast;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.KProperty;

public abstract interface MutablePropertyDescriptor extends GettableProperty, PropertyDescriptor {
    public abstract PropertySetter getSetter();


    public abstract interface PropertySetter extends KProperty.Accessor, Function2 {}
}
