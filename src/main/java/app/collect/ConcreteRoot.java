package app.collect;

/**
 * Root of ConcreteBase; declares no members.
 */
public abstract class ConcreteRoot { }
