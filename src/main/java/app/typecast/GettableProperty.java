package app.typecast;

import functions.OnUndeliveredFunction;

/**
 * Reads the value for a given instance through get(inst) or its getter accessor.
 */
public abstract interface GettableProperty extends PropertyDescriptor, OnUndeliveredFunction {
    public abstract PropertyGetter getGetter();
    public abstract Object get(Object inst);
    public abstract Object getDelegate(Object type);


    public abstract interface PropertyGetter extends PropertyDescriptor.AccessorFunction, OnUndeliveredFunction {}
}
