package app.typecast

import kotlin.reflect.KClass

infix fun KClass<*>.cast(obj: Any?): Any {
    // A null accepted by isInstance still fails the non-null cast below.
    if (!isInstance(obj)) {
        throw ClassCastException("Value cannot be cast to $qualifiedName")
    }
    return obj as Any
}
