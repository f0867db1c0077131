/*
 * Describes a Kotlin callable function, adding queries for its declaration modifiers and
 * redeclaring isSuspend from KCallable.
 */
package app.typecast;

import kotlin.Function;
import kotlin.reflect.KCallable;

public abstract interface FunctionDescriptor extends KCallable, Function {
    public abstract boolean isOperator();
    public abstract boolean isInfix();
    public abstract boolean isInline();
    @Override
    public abstract boolean isSuspend();
    public abstract boolean isExternal();
}
