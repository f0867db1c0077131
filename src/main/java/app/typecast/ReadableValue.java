package app.typecast;

import functions.Action;

/**
 * Its get() takes no instance, unlike GettableProperty.get(Object).
 */
public abstract interface ReadableValue extends PropertyDescriptor, Action {
    Object get();
}
