package app.collect;

/**
 * Package-private root of HiddenBase; declares no members.
 */
abstract class HiddenRoot { }
