package enums

/**
 * The entries of an enum class as an unmodifiable list, in declaration order.
 */
interface EnumEntries<E : Enum<E>> : List<E>
