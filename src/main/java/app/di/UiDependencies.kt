package app.di

/**
 * The dependencies the SDK's screens share, resolved together by G4Provider.
 */
class UiDependencies(
    val uiStorageDep: UiRamStorage,
    val elkUseCaseDep: ElkUseCases,
    val bundleProvider: EventBundle,
    val analyticModelProvider: AnalyticHolder,
    val coroutineScopesProvider: CoroutineScopes,
)
