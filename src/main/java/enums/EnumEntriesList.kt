/*
 * Lists enum constants stored in array order so that each entry's index equals its ordinal.
 * Lookups index by ordinal and compare the stored entry instead of scanning the array.
 */
package enums

import java.io.Serializable
import java.util.Objects

internal class EnumEntriesList<E : Enum<E>>(
    private val c: Array<E>
) : AbstractList<E>(), EnumEntries<E>, Serializable {

    fun containsEntry(element: E): Boolean =
        c.getOrNull(element.ordinal) == element

    override fun get(index: Int): E {
        Objects.checkIndex(index, c.size)
        return c[index]
    }

    override val size: Int get() = c.size

    override fun contains(element: E): Boolean = containsEntry(element)

    override fun indexOf(element: E): Int = indexOfEntry(element)

    override fun lastIndexOf(element: E): Int = lastIndexOfEntry(element)

    /**
     * For example, an entry whose ordinal 3 is past the end of the array gets null from getOrNull,
     * so the result is -1.
     */
    fun indexOfEntry(element: E): Int {
        val ordinal = element.ordinal
        return if (c.getOrNull(ordinal) != element) -1 else ordinal
    }

    // Entries are unique, so the last index equals the first one.
    fun lastIndexOfEntry(element: E): Int = indexOf(element)
}
