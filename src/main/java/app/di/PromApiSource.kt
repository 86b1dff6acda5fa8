package app.di

/**
 * Equality-by-type tag of the PROM stand for the click stream, with a fixed hash and the string "PROM".
 */
object PromApiSource : AbstractBase(0) {
    /**
     * A type check, not identity, so any PromApiSource instance equals this object.
     */
    override fun equals(other: Any?): Boolean = this === other || other is PromApiSource
    override fun hashCode(): Int = -1924354805
    override fun toString(): String = "PROM"
}
