package app.typecast

import app.typecast.c_2

infix fun c_2.cast(obj: Any?): Any {
    // A null accepted by c still fails the non-null cast below.
    if (!c(obj)) {
        throw ClassCastException("Value cannot be cast to ${a()}")
    }
    return obj as Any
}
