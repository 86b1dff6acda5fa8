package app.di

/**
 * Builds a new Clock from the container's SidAuthFeatures on each call.
 */
internal class ClockFactory(private val container: DiContainer) : () -> Clock {

    /**
     * Clock is new per call; SidAuthFeatures is resolved through the container.
     */
    override fun invoke(): Clock {
        return Clock(
            container.resolve(SidAuthFeatures::class.java)
        )
    }
}
