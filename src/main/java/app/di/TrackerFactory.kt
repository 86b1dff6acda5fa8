package app.di

/**
 * Фабрика создающая объект Трекера аналитики.
 */
object TrackerFactory : () -> Any {
    override fun invoke(): Any {
        // Each call returns a new tracker. The return type is Any, so callers must cast it.
        return AnalyticsTracker()
    }
}
