package app.collect;

/**
 * Root of ObjectBase; declares no members.
 */
public abstract class ObjectRoot { }
