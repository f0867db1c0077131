package app.typecast;

import core.Invokable;

/**
 * Callable and invokable member; the boolean methods report its function modifiers.
 */
public abstract interface FunctionDescriptor extends CallableMember, Invokable {
    public abstract boolean isOperator();
    public abstract boolean isInfix();
    public abstract boolean isInline();
    @Override
    public abstract boolean isSuspend();
    public abstract boolean isExternal();
}
