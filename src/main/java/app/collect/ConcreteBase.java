/*
 * Public abstract subclass of ConcreteRoot that adds no members.
 */
package app.collect;

public abstract class ConcreteBase extends ConcreteRoot { }
