/*
 * Declares a described element that has a key and a label and tests whether a value matches, built
 * on Kotlin reflection container and annotation types.
 */
package app.typecast;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KDeclarationContainer;

public abstract interface Described extends KDeclarationContainer, KAnnotatedElement  {
    public abstract String getKey();
    public abstract String getLabel();
    public abstract boolean matches(Object value);
}
