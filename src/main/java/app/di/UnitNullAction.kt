package app.di

/**
 * Действие, которое принимает значение и ничего не делает.
 */
internal object UnitNullAction : (Any) -> Unit {
    override fun invoke(p1: Any) {
        //do nothing
    }

    /**
     * Constant shared through this object; the action itself never reads it.
     */
    const val DEFAULT_VALUE: Int = 0
}
