/*
 * Public abstract subclass of ObjectRoot that adds no members.
 */
package app.collect;

public abstract class ObjectBase extends ObjectRoot { }
