/*
 * Lists four visibility levels; $ENTRIES holds them, built through EnumEntriesFactory when the
 * class loads.
 */
package app.typecast;

import enums.EnumEntries;
import enums.EnumEntriesFactory;

public enum Visibility2 {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;
    private static final EnumEntries $ENTRIES = EnumEntriesFactory.INSTANCE.enumEntries(values());
}
