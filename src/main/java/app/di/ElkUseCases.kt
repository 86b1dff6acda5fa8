/*
 * Bundles fourteen dependencies under use-case names so they travel as one object; it only holds
 * them.
 */
package app.di

/**
 * Names and types differ: deleteUserIDUseCase, for instance, is typed StorageHolder, the type
 * DeleteUserIdUseCaseFactory builds.
 */
class ElkUseCases(
    val getELKRootUseCase: ScreenDependencies,
    val getELKWidgetUseCase: ElkServices,
    val setUserIDUseCase: StorageBundle,
    val deleteUserIDUseCase: StorageHolder,
    val initializePartnerPropertyUseCase: UiRamStorageHolder5,
    val setUiModeColorUseCase: UiRamStorageHolder2,
    val subscribeToClickEventsUseCase: ElkEventObserverHolder,
    val setCustomFontUseCase: UiRamStorageHolder3,
    val handleNotValidDataUseCase: UiRamStorageHolder,
    val clearAnyInfoWhenReloadUseCase: UiStorageHolder,
    val handleDataForLoadUseCase: UiRamStorageHolder4,
    val restoreCacheDataUseCase: StorageBundle2,
    val collectAllRootsUseCase: ScreenStateHolder,
    val sendELKEventUseCase: AnalyticHolder
)
