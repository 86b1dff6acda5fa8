package app.di

/**
 * Where leaving content ends: one full height above its place.
 */
object SlideOutOffset : (Int) -> Int {
    /**
     * Negative offset moves up: a 800px-high item ends at -800.
     */
    override fun invoke(fullHeight: Int): Int = -fullHeight
}
