package app.di

/**
 * The key the registry keeps the partner-preferences use case under (see ServiceRegistry and
 * ContainerResolver): the use case is the wrapper over the UI RAM storage, [UiStorageHolder2],
 * which PartnerInitializer holds.
 */
typealias InitializePartnerPreferencesUseCase = UiStorageHolder2
