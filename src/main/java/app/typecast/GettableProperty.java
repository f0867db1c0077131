/*
 * Models a readable property that is also a one-argument function: get reads it from an instance
 * and getDelegate returns its delegate.
 */
package app.typecast;

import kotlin.jvm.functions.Function1;

public abstract interface GettableProperty extends PropertyDescriptor, Function1 {
    public abstract PropertyGetter getGetter();
    public abstract Object get(Object inst);
    public abstract Object getDelegate(Object type);


    public abstract interface PropertyGetter extends PropertyDescriptor.AccessorFunction, Function1 {}
}
