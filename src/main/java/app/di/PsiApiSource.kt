package app.di

/**
 * Equality-by-type tag of the PSI stand for the click stream, with a fixed hash and the string "PSI".
 */
object PsiApiSource : AbstractBase(0) {
    /**
     * A type check, not identity, so any PsiApiSource instance equals this object.
     */
    override fun equals(other: Any?): Boolean = this === other || other is PsiApiSource
    override fun hashCode(): Int = 948494071
    override fun toString(): String = "PSI"
}
