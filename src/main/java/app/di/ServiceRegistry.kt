/*
 * Fills the current dependency container with one provider per key type, each key being a Kotlin
 * class reference. The single method runs in one pass. It gets the container from
 * currentContainer(), and for each key it builds a provider, logs a line that names the key
 * through DiLog.log, and calls put on the value that log call returns. Most providers take the
 * container, four take its registry, and six are objects used as they are. The container is the
 * only shared state. The key AuthFeaturesHolder2 is put twice, so the result for that key depends
 * on how the container's put treats a repeated key.
 */
package app.di

import android.content.res.Resources
import okhttp3.OkHttpClient

object ServiceRegistry {
    // Registers a lazily created provider for every dependency type in the DI container.
    @JvmStatic
    fun registerDependencies() {
        val sharedContainer = DiContainer.shared
        // Every block below registers into this container only indirectly: the container is passed
        // as the last argument of DiLog.log, and put is called on the value that log call returns,
        // never on container itself.
        val container = currentContainer()

        // Each block repeats the same pattern: build the provider, log, then put. The provider's
        // class name and the key often differ, and lookups use the KClass passed to put, not the
        // local name.
        val resourcesProvider = ResourcesProvider(container)
        // The string template calls toString on the KClass, so each log line carries the key's
        // class name. The tag, the null argument and the number 12 are the same in every block of
        // this method.
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${Resources::class}", null, 12, container)
        .put(Resources::class, resourcesProvider)

        // The key is the nested OkHttpClient.Builder class, not OkHttpClient itself.
        // OkHttpClientHolder and HttpClient, put further down, are separate keys with their own
        // providers.
        val okHttpProvider = OkHttpClientBuilderFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${OkHttpClient.Builder::class}", null, 12, container)
        .put(OkHttpClient.Builder::class, okHttpProvider)

        // DependencyPairFactory builds the configurator from the LogProvider and TrustManagerHolder
        // registered in this same container.
        val configure = DependencyPairFactory(container)
        // The local is named configure, but the key is HttpConfigurator. Its inputs, LogProvider
        // and TrustManagerHolder, are put much further down, so removing either of those blocks
        // takes away something this configurator is built from.
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${HttpConfigurator::class}", null, 12, container)
        .put(HttpConfigurator::class, configure)

        // This is the first of four providers here that get container.registry instead of the
        // container; the others are EventDispatcherProvider, AuthFeaturesProvider2 and
        // SessionProvider. RamStorage is a different key from RamStorageHolder and
        // GeneralRamStorage.
        val ramStorage = AuthEventHolderProvider(container.registry)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${RamStorage::class}", null, 12, container)
        .put(RamStorage::class, ramStorage)

        // SecureSharedPrefs is supplied by ContextProvider8, so searching for a provider named
        // after the key will not find it.
        val sharedPrefs = ContextProvider8(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${SecureSharedPrefs::class}", null, 12, container)
        .put(SecureSharedPrefs::class, sharedPrefs)

        // AppTokenStorage2 is a different key from AppTokenStorage, which AppTokenStorageProvider
        // registers further down. The container tells them apart only by their KClass.
        val ctxProvider = AppTokenStorage2Factory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AppTokenStorage2::class}", null, 12, container)
        .put(AppTokenStorage2::class, ctxProvider)

        // EventStorageHolder here and EventStorageHolder2 further down are separate keys, built by
        // EventStorageHolderFactory and EventStorageHolder2Factory.
        val eventStorageHolderProvider = EventStorageHolderFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${EventStorageHolder::class}", null, 12, container)
        .put(EventStorageHolder::class, eventStorageHolderProvider)

        // This is the second provider built from the registry. The local name analyticsProviderB
        // has no link to the key DependencyB, which is what lookups use.
        val analyticsProviderB = EventDispatcherProvider(container.registry)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${DependencyB::class}", null, 12, container)
        .put(DependencyB::class, analyticsProviderB)

        val resolvedComponents5 = ContainerResolver5(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${ResolvedComponents::class}", null, 12, container)
        .put(ResolvedComponents::class, resolvedComponents5)

        // AuthTokenManager is supplied by ServiceBundleProvider; a provider class with a matching
        // name does not appear in this method.
        val authTokenManager = ServiceBundleProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AuthTokenManager::class}", null, 12, container)
        .put(AuthTokenManager::class, authTokenManager)

        // SidUriCreator here and SidUriCreatorHolder near the end are separate keys with separate
        // providers.
        val sidUriCreator = ServicesResolver(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${SidUriCreator::class}", null, 12, container)
        .put(SidUriCreator::class, sidUriCreator)

        // SidAuthFeatures and the numbered holders SidAuthFeaturesHolder, SidAuthFeaturesHolder2
        // and SidAuthFeaturesHolder3 are four distinct keys, each with its own provider in this
        // method.
        val sidAuthFeatures = DependencySetResolver(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${SidAuthFeatures::class}", null, 12, container)
        .put(SidAuthFeatures::class, sidAuthFeatures)

        val authAnalyticsHolder = DependencyTripleFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AuthAnalyticsHolder::class}", null, 12, container)
        .put(AuthAnalyticsHolder::class, authAnalyticsHolder)

        val analyticsReporter = ResolveThreeServicesAction(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AuthAnalyticsReporter::class}", null, 12, container)
        .put(AuthAnalyticsReporter::class, analyticsReporter)

        val authRamStorageHolder = AuthRamStorageHolderFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AuthRamStorageHolder::class}", null, 12, container)
        .put(AuthRamStorageHolder::class, authRamStorageHolder)

        // This is the third provider built from the registry instead of the whole container.
        val featureHolder = AuthFeaturesProvider2(container.registry)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${SidAuthFeaturesHolder2::class}", null, 12, container)
        .put(SidAuthFeaturesHolder2::class, featureHolder)

        // This is the first of two puts under AuthFeaturesHolder2; AuthFeaturesHolder2Factory is
        // put under the same key further down. Which provider lookups receive therefore depends on
        // how put handles a repeated key and on the order of these two blocks.
        val featureResolverHolder = AuthInteractorWrapperProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AuthFeaturesHolder2::class}", null, 12, container)
        .put(AuthFeaturesHolder2::class, featureResolverHolder)

        // ConfigProvider comes from ConfigRamStoreFactory. ConfigStorage, ConfigInitializer and
        // ConfigDependencies, which follow, are separate types, each with its own provider.
        val configProvider = ConfigRamStoreFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${ConfigProvider::class}", null, 12, container)
        .put(ConfigProvider::class, configProvider)

        val configStorage = ContextProvider5(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${ConfigStorage::class}", null, 12, container)
        .put(ConfigStorage::class, configStorage)

        val configInitializer = DependencyResolver2(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${ConfigInitializer::class}", null, 12, container)
        .put(ConfigInitializer::class, configInitializer)

        val configDependencies = DependencyQuintupleFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${ConfigDependencies::class}", null, 12, container)
        .put(ConfigDependencies::class, configDependencies)

        // PrefsStoreHolder is supplied by ContextResolver2. The name match with the DatabaseHelper
        // and SecureSharedPrefs providers elsewhere means nothing for lookup.
        val prefsStore = ContextResolver2(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${PrefsStoreHolder::class}", null, 12, container)
        .put(PrefsStoreHolder::class, prefsStore)

        val eventChannelHolder = EventChannelHolderFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${EventChannelHolder::class}", null, 12, container)
        .put(EventChannelHolder::class, eventChannelHolder)

        val analyticsDependencies = ViewBundleProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AnalyticsDependencies::class}", null, 12, container)
        .put(AnalyticsDependencies::class, analyticsDependencies)

        // This starts the Elk keys: ElkUseCases, ElkAnalyticHolder and ElkServices here, then
        // ElkEventObserverHolder, ElkRepository and ElkViewModel later. Each is its own key with
        // its own provider.
        val elkUseCases = DependencyGraphBuilder(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${ElkUseCases::class}", null, 12, container)
        .put(ElkUseCases::class, elkUseCases)

        val elkAnalyticHolder = ResolveDependencyPair(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${ElkAnalyticHolder::class}", null, 12, container)
        .put(ElkAnalyticHolder::class, elkAnalyticHolder)

        val screenDependencies = DependencyLookup(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${ScreenDependencies::class}", null, 12, container)
        .put(ScreenDependencies::class, screenDependencies)

        val elkServices = AppComponentsFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${ElkServices::class}", null, 12, container)
        .put(ElkServices::class, elkServices)

        // The numbered UiRamStorageHolder types are five separate keys. Holders 5 and 2 are put
        // here; 4, the unnumbered one and 3 are put further down.
        val uiRamStorageHolder5 = UiRamStorageHolder5Factory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${UiRamStorageHolder5::class}", null, 12, container)
        .put(UiRamStorageHolder5::class, uiRamStorageHolder5)

        // StorageBundle2 is separate from the StorageBundle key, which ResolveStorageBundleAction
        // registers later.
        val storageBundle2 = StorageBundle2Factory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${StorageBundle2::class}", null, 12, container)
        .put(StorageBundle2::class, storageBundle2)

        val uiRamStorageHolder2 = UiRamStorageHolder2Provider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${UiRamStorageHolder2::class}", null, 12, container)
        .put(UiRamStorageHolder2::class, uiRamStorageHolder2)

        val elkEventObserverHolder = ResolveElkEventObserverHolder(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${ElkEventObserverHolder::class}", null, 12, container)
        .put(ElkEventObserverHolder::class, elkEventObserverHolder)

        val storageComponents = AnalyticsBundleProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${StorageComponents::class}", null, 12, container)
        .put(StorageComponents::class, storageComponents)

        val eventStorageHolder = EventStorageHolder2Factory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${EventStorageHolder2::class}", null, 12, container)
        .put(EventStorageHolder2::class, eventStorageHolder)

        // TrackerFactory is referenced without a constructor call, so it is an object and gets no
        // container argument. The same instance is put for AnalyticsTracker2 each time this method
        // runs.
        val analyticsProvider = TrackerFactory
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AnalyticsTracker2::class}", null, 12, container)
        .put(AnalyticsTracker2::class, analyticsProvider)

        val analyticsHolder = DependencyPairResolver(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AnalyticsHolder::class}", null, 12, container)
        .put(AnalyticsHolder::class, analyticsHolder)

        // ObjectFactory is registered as an object, so it takes nothing from the
        // container.
        val coroutineScopes = ObjectFactory
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${CoroutineScopes::class}", null, 12, container)
        .put(CoroutineScopes::class, coroutineScopes)

        // ConnectorHolder is built from the container like most providers here; unlike the
        // object-based blocks around it, it gets the container at construction.
        val connectorHolder = ConnectorHolderFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${ConnectorHolder::class}", null, 12, container)
        .put(ConnectorHolder::class, connectorHolder)

        // BootstrapperFactory is used as it stands, with no constructor call. LogProviderFactory,
        // TrustManagerHolderFactory and AppStateHolderFactory below are used the same way.
        val bootstrapper = BootstrapperFactory
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${Bootstrapper::class}", null, 12, container)
        .put(Bootstrapper::class, bootstrapper)

        // This LogProvider is one of the two inputs DependencyPairFactory uses for
        // HttpConfigurator near the top of the method, so this key must stay registered for that
        // configurator.
        val logProvider = LogProviderFactory
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${LogProvider::class}", null, 12, container)
        .put(LogProvider::class, logProvider)

        // AuthRepository here and AuthRepository2 further down are different keys. They come from
        // ServiceProvider and DependencyBundleFactory respectively.
        val authProvider = ServiceProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AuthRepository::class}", null, 12, container)
        .put(AuthRepository::class, authProvider)

        val okHttpClientHolder = OkHttpClientHolderFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${OkHttpClientHolder::class}", null, 12, container)
        .put(OkHttpClientHolder::class, okHttpClientHolder)

        // TrustManagerHolder is the other input to the HttpConfigurator provider. Like
        // LogProvider, it is an object used without a container argument.
        val trustManagerHolder = TrustManagerHolderFactory
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${TrustManagerHolder::class}", null, 12, container)
        .put(TrustManagerHolder::class, trustManagerHolder)

        // GeneralRamStorage is supplied by CoroutineScopesProvider2, while the CoroutineScopes key
        // itself was put from ObjectFactory a few blocks above.
        val generalRamStorage = CoroutineScopesProvider2(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${GeneralRamStorage::class}", null, 12, container)
        .put(GeneralRamStorage::class, generalRamStorage)

        val partnerInitializer = PartnerInitializerFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${PartnerInitializer::class}", null, 12, container)
        .put(PartnerInitializer::class, partnerInitializer)

        // InitializePartnerPreferencesUseCase comes from ContainerResolver. It sits next to
        // PartnerInitializer but is a separate key.
        val useCase = ContainerResolver(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${InitializePartnerPreferencesUseCase::class}", null, 12, container)
        .put(InitializePartnerPreferencesUseCase::class, useCase)

        val sessionManager = ContainerScopeResolver(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${SessionManager::class}", null, 12, container)
        .put(SessionManager::class, sessionManager)

        // This starts the AppToken keys: AppTokenMapper, AppTokenHolder, AppTokenInteractor and
        // AppTokenToTransitUseCase, then AppTokenStorage, AppTokenDependencies2, AppTokenHolder2,
        // AppTokenDependencies and AppTokenViewModel. Each is a separate key.
        val appTokenMapper = RepositoryProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AppTokenMapper::class}", null, 12, container)
        .put(AppTokenMapper::class, appTokenMapper)

        val appTokenHolder = AppTokenHolderProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AppTokenHolder::class}", null, 12, container)
        .put(AppTokenHolder::class, appTokenHolder)

        val appTokenInteractor = ResolveDependencies(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AppTokenInteractor::class}", null, 12, container)
        .put(AppTokenInteractor::class, appTokenInteractor)

        val appTokenToTransitUseCase = ContainerResolver2(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AppTokenToTransitUseCase::class}", null, 12, container)
        .put(AppTokenToTransitUseCase::class, appTokenToTransitUseCase)

        // ServicesProvider registers SessionDependencies; it is distinct from the SessionManager
        // key put just above from ContainerScopeResolver.
        val sessionProvider = ServicesProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${SessionDependencies::class}", null, 12, container)
        .put(SessionDependencies::class, sessionProvider)

        val appTokenStorage = AppTokenStorageProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AppTokenStorage::class}", null, 12, container)
        .put(AppTokenStorage::class, appTokenStorage)

        val authContainerHolder = AppTokenDependencies2Factory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AppTokenDependencies2::class}", null, 12, container)
        .put(AppTokenDependencies2::class, authContainerHolder)

        val appStorageProvider = ServicePairProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AppStorageScopes::class}", null, 12, container)
        .put(AppStorageScopes::class, appStorageProvider)

        // This is the fourth and last provider built from container.registry. Although it is named
        // SessionProvider, it registers AppTokenHolder2, a key distinct from AppTokenHolder.
        val appTokenHolder2 = SessionProvider(container.registry)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AppTokenHolder2::class}", null, 12, container)
        .put(AppTokenHolder2::class, appTokenHolder2)

        val appTokenDependenciesHolder = ContainerBundleProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AppTokenDependencies::class}", null, 12, container)
        .put(AppTokenDependencies::class, appTokenDependenciesHolder)

        // The key is AnalyticProviderResult, produced by AnalyticProvider. The local name
        // analyticsBridge does not change the lookup.
        val analyticsBridge = AnalyticProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AnalyticProviderResult::class}", null, 12, container)
        .put(AnalyticProviderResult::class, analyticsBridge)

        // The local name differs from the key. This block registers ConfigManager through
        // AppComponentsProvider.
        val sessionInitializer = AppComponentsProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${ConfigManager::class}", null, 12, container)
        .put(ConfigManager::class, sessionInitializer)

        // ElkRepository is supplied by DiDependenciesProvider; the provider's name gives no hint
        // of the key.
        val elkRepository = DiDependenciesProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${ElkRepository::class}", null, 12, container)
        .put(ElkRepository::class, elkRepository)

        val uiStorageHolder = UiStorageHolderResolver(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${UiStorageHolder::class}", null, 12, container)
        .put(UiStorageHolder::class, uiStorageHolder)

        // The key is ScreenStateHolder; the local name propertyInjectorHolder has no effect on
        // lookup.
        val propertyInjectorHolder = ContainerResolver4(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${ScreenStateHolder::class}", null, 12, container)
        .put(ScreenStateHolder::class, propertyInjectorHolder)

        // StorageHolder is supplied by DeleteUserIdUseCaseFactory. When renaming locals, keep the
        // KClass in put as written, since that alone decides the lookup.
        val storageProviderHolder = DeleteUserIdUseCaseFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${StorageHolder::class}", null, 12, container)
        .put(StorageHolder::class, storageProviderHolder)

        val uiRamStorage = UiStorageResolver(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${UiRamStorageHolder4::class}", null, 12, container)
        .put(UiRamStorageHolder4::class, uiRamStorage)

        // The unnumbered UiRamStorageHolder gets its provider from A9Provider.
        val uiRamStorageHolder = A9Provider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${UiRamStorageHolder::class}", null, 12, container)
        .put(UiRamStorageHolder::class, uiRamStorageHolder)

        val sessionRamStore = UiRamStorageHolder3Factory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${UiRamStorageHolder3::class}", null, 12, container)
        .put(UiRamStorageHolder3::class, sessionRamStore)

        // StorageBundle here is separate from StorageBundle2, registered earlier through
        // StorageBundle2Factory.
        val storageBundle = ResolveStorageBundleAction(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${StorageBundle::class}", null, 12, container)
        .put(StorageBundle::class, storageBundle)

        val uiViewModel = Q2Provider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${UiViewModel::class}", null, 12, container)
        .put(UiViewModel::class, uiViewModel)

        // EventBundle is put from EventBundleProvider, even though the local is called
        // sessionStateHolder.
        val sessionStateHolder = EventBundleProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${EventBundle::class}", null, 12, container)
        .put(EventBundle::class, sessionStateHolder)

        // The registered key is AppTokenViewModel, produced by ServiceProvider2.
        val singleTahViewModel = ServiceProvider2(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AppTokenViewModel::class}", null, 12, container)
        .put(AppTokenViewModel::class, singleTahViewModel)

        val singleViewModel = ContainerSingleProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${SingleViewModel::class}", null, 12, container)
        .put(SingleViewModel::class, singleViewModel)

        // TokenViewModel, SingleViewModel and AppTokenViewModel are three separate view model
        // keys, each from its own provider.
        val tokenViewModel = TokenDependencyProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${TokenViewModel::class}", null, 12, container)
        .put(TokenViewModel::class, tokenViewModel)

        // AppStateHolderFactory is the sixth and last object used without a constructor call, so
        // it receives nothing from the container.
        val appStateHolder = AppStateHolderFactory
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AppStateHolder::class}", null, 12, container)
        .put(AppStateHolder::class, appStateHolder)

        val authAnalyticsSender = AuthAnalyticsSenderProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AuthAnalyticsSender::class}", null, 12, container)
        .put(AuthAnalyticsSender::class, authAnalyticsSender)

        // HttpClient is a separate key from both OkHttpClient.Builder and OkHttpClientHolder, each
        // with its own provider.
        val httpClient = HttpClientFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${HttpClient::class}", null, 12, container)
        .put(HttpClient::class, httpClient)

        val sidUriCreatorHolder = SidUriCreatorResolver(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${SidUriCreatorHolder::class}", null, 12, container)
        .put(SidUriCreatorHolder::class, sidUriCreatorHolder)

        val componentWrapper = G4Provider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${UiDependencies::class}", null, 12, container)
        .put(UiDependencies::class, componentWrapper)

        // RamStorageHolder is distinct from the RamStorage and GeneralRamStorage keys registered
        // earlier.
        val ramStorageHolder = RamStorageHolderFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${RamStorageHolder::class}", null, 12, container)
        .put(RamStorageHolder::class, ramStorageHolder)

        // The local name differs from the key. DatabaseHelper is registered here through
        // DependencyPairProvider.
        val sharedPrefsProvider = DependencyPairProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${DatabaseHelper::class}", null, 12, container)
        .put(DatabaseHelper::class, sharedPrefsProvider)

        val sidAuthFeaturesHolder3 = SidAuthFeaturesHolder3Factory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${SidAuthFeaturesHolder3::class}", null, 12, container)
        .put(SidAuthFeaturesHolder3::class, sidAuthFeaturesHolder3)

        // This is the second put under AuthFeaturesHolder2; the first used
        // AuthInteractorWrapperProvider. If put replaces entries, this later provider stays; if
        // put keeps the first entry, this one has no effect.
        val authFeaturesHolder2 = AuthFeaturesHolder2Factory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AuthFeaturesHolder2::class}", null, 12, container)
        .put(AuthFeaturesHolder2::class, authFeaturesHolder2)

        val clock = ClockFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${Clock::class}", null, 12, container)
        .put(Clock::class, clock)

        val authFeaturesHolder = AuthFeaturesProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AuthFeaturesHolder::class}", null, 12, container)
        .put(AuthFeaturesHolder::class, authFeaturesHolder)

        // TokenStore is supplied by SidAuthFeaturesProvider, not by a provider named after the
        // token store.
        val tokenStore = SidAuthFeaturesProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${TokenStore::class}", null, 12, container)
        .put(TokenStore::class, tokenStore)

        val authSuccessGate = AuthSuccessGateProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AuthSuccessGate::class}", null, 12, container)
        .put(AuthSuccessGate::class, authSuccessGate)

        val sidAuthFeaturesHolder = SidAuthFeaturesHolderFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${SidAuthFeaturesHolder::class}", null, 12, container)
        .put(SidAuthFeaturesHolder::class, sidAuthFeaturesHolder)

        val authFeaturesStore = AuthFeaturesStoreFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AuthFeaturesStore::class}", null, 12, container)
        .put(AuthFeaturesStore::class, authFeaturesStore)

        val authDependencies = AuthDependenciesProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AuthDependencies::class}", null, 12, container)
        .put(AuthDependencies::class, authDependencies)

        // The key is AuthStorages from AuthStoragesFactory; the local name sidAuthApi does not
        // affect lookup.
        val sidAuthApi = AuthStoragesFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AuthStorages::class}", null, 12, container)
        .put(AuthStorages::class, sidAuthApi)

        val authRepository = DependencyBundleFactory(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AuthRepository2::class}", null, 12, container)
        .put(AuthRepository2::class, authRepository)

        // DataListener is supplied by ContextWrapperProvider, even though the local is called
        // sharedPreferencesStorage.
        val sharedPreferencesStorage = ContextWrapperProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${DataListener::class}", null, 12, container)
        .put(DataListener::class, sharedPreferencesStorage)

        val holder = ElkAnalyticProvider(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${AnalyticHolder::class}", null, 12, container)
        .put(AnalyticHolder::class, holder)

        // This is the final registration. Only after this put returns have all the keys in this
        // method been handed to the container.
        val elkViewModel = SessionAndAuthResolver(container)
        DiLog.log("DI CONTAINER", "Добавлена зависимость отложенно - ${ElkViewModel::class}", null, 12, container)
        .put(ElkViewModel::class, elkViewModel)
    }
}
