package app.di

/**
 * Builds a list key from a name and an item index: "name-index", the same form the page cache
 * keys use.
 */
class SuffixedNameMapper(private val name: String) : (Int) -> Any {
    /**
     * Name "row" with index 3 gives "row-3"; one name never repeats a key.
     */
    override fun invoke(index: Int): Any = "$name-$index"
}
