package app.di

/**
 * Where entering content starts: one full height below its place.
 */
object SlideInOffset : (Int) -> Int {
    /**
     * Positive offset: a 800px-high item starts at 800, below its place.
     */
    override fun invoke(fullHeight: Int): Int = fullHeight
}
