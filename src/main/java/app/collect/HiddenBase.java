/*
 * Package-private abstract subclass of HiddenRoot, so only classes in this package can extend it.
 */
package app.collect;

abstract class HiddenBase extends HiddenRoot { }
