package app.typecast;

import functions.SetterAction;

/**
 * Property that has a setter as well as the getter from GettableProperty.
 */
public abstract interface MutablePropertyDescriptor extends GettableProperty, PropertyDescriptor {
    public abstract PropertySetter getSetter();


    public abstract interface PropertySetter extends Accessor, SetterAction {}
}
