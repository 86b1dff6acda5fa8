/*
 * Gathers four storage and tracking objects from the container into one StorageComponents each
 * time it is invoked.
 */
package app.di

class AnalyticsBundleProvider(
    private val container: DiContainer,
): () -> StorageComponents {
    override fun invoke(): StorageComponents {
        val analyticsTracker = this.container.get<AnalyticsTracker2>()
        val generalRamStorage = this.container.get<GeneralRamStorage>()
        // The AuthRamStorage and UiRamStorage instances are held in analyticsDependency and
        // sessionManager and passed on as authRamStorage and uiRamStorage.
        val analyticsDependency = this.container.get<AuthRamStorage>()
        val sessionManager = this.container.get<UiRamStorage>()

        return StorageComponents(
            analyticCollector = analyticsTracker,
            generalRamStorage = generalRamStorage,
            authRamStorage = analyticsDependency,
            uiRamStorage = sessionManager
        )
    }
}
