package enums

/**
 * The list keeps the given array itself, so later writes to the array show through.
 */
object EnumEntriesFactory {

    /**
     * Creates an EnumEntries list from the given array.
     */
    fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> =
        EnumEntriesList(entries)
}
