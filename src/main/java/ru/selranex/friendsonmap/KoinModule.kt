/*
 * Declares the Koin dependency graph that wires platform listeners, preference-backed settings,
 * Retrofit APIs, repositories and use cases together. Each get() call is resolved against the
 * constructor parameter's type when that definition is first requested, so the order of
 * definitions here does not matter. Repositories, providers and APIs are singletons that live as
 * long as the Koin container, while most use cases are factories that are built fresh on every
 * request. Two use cases take a runtime parameter that the caller must pass through parametersOf.
 */
package ru.selranex.friendsonmap

import java.lang.ref.WeakReference

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

import ru.selranex.androidhelpers.SharedPreferencesHelper
import ru.selranex.friendsonmap.data.api.CasinoRetrofitClient
import ru.selranex.friendsonmap.data.api.CasinoService
import ru.selranex.friendsonmap.data.api.FriendAvatarRetrofitClient
import ru.selranex.friendsonmap.data.api.FriendAvatarService
import ru.selranex.friendsonmap.data.api.ICasinoApi
import ru.selranex.friendsonmap.data.api.IFriendAvatarApi
import ru.selranex.friendsonmap.data.platform.BssTechEventsWrapper
import ru.selranex.friendsonmap.data.platform.CellNetworksListener
import ru.selranex.friendsonmap.data.platform.CoreLocationInfoProviderImpl
import ru.selranex.friendsonmap.data.platform.DeviceInfoProvider
import ru.selranex.friendsonmap.data.platform.EnvironmentInfoProvider
import ru.selranex.friendsonmap.data.platform.FriendOnTheWayNotificationManagerImpl
import ru.selranex.friendsonmap.data.platform.GeofenceRepositoryImpl
import ru.selranex.friendsonmap.data.platform.LocationInfoProviderImpl
import ru.selranex.friendsonmap.data.platform.NetworkInfoProvider
import ru.selranex.friendsonmap.data.platform.NetworkTriggerImpl
import ru.selranex.friendsonmap.data.platform.PeriodicJobRepoImpl
import ru.selranex.friendsonmap.data.platform.UserActivityProviderImpl
import ru.selranex.friendsonmap.data.platform.WiFiNetworksListener
import ru.selranex.friendsonmap.data.platform.WsLocationPushWrapper
import ru.selranex.friendsonmap.data.repoImpl.AppStateRepoImpl
import ru.selranex.friendsonmap.data.repoImpl.BssTechEventsStorage
import ru.selranex.friendsonmap.data.repoImpl.CoreWsBridgeRepoImpl
import ru.selranex.friendsonmap.data.repoImpl.FeatureConfigImpl
import ru.selranex.friendsonmap.data.repoImpl.ForegroundServiceStarter
import ru.selranex.friendsonmap.data.repoImpl.FriendsAvatarRepoImpl
import ru.selranex.friendsonmap.data.repoImpl.FriendsStateRepoImpl
import ru.selranex.friendsonmap.data.repoImpl.SettingsImpl
import ru.selranex.friendsonmap.data.repoImpl.UserAcitivityRepoImpl
import ru.selranex.friendsonmap.domain.repository.IAppStateRepo
import ru.selranex.friendsonmap.domain.repository.IBssTechEventsStorage
import ru.selranex.friendsonmap.domain.repository.ICasinoService
import ru.selranex.friendsonmap.domain.repository.ICellNetworksListener
import ru.selranex.friendsonmap.domain.repository.ICoreLocationInfoProvider
import ru.selranex.friendsonmap.domain.repository.ICoreWsBridgeRepo
import ru.selranex.friendsonmap.domain.repository.IEnvironmentInfoProvider
import ru.selranex.friendsonmap.domain.repository.IFeatureConfig
import ru.selranex.friendsonmap.domain.repository.IForegroundServiceStarter
import ru.selranex.friendsonmap.domain.repository.IFriendAvatarRepo
import ru.selranex.friendsonmap.domain.repository.IFriendAvatarService
import ru.selranex.friendsonmap.domain.repository.IFriendOnTheWayNotificationManager
import ru.selranex.friendsonmap.domain.repository.IFriendsStateRepo
import ru.selranex.friendsonmap.domain.repository.IGeofenceRepository
import ru.selranex.friendsonmap.domain.repository.ILocationInfoProvider
import ru.selranex.friendsonmap.domain.repository.INetworkTrigger
import ru.selranex.friendsonmap.domain.repository.IPeriodicJobRepo
import ru.selranex.friendsonmap.domain.repository.ISettings
import ru.selranex.friendsonmap.domain.repository.IUserActivityProvider
import ru.selranex.friendsonmap.domain.repository.IUserActivityRepo
import ru.selranex.friendsonmap.domain.repository.IWiFiNetworksListener
import ru.selranex.friendsonmap.domain.usecase.ForegroundServiceLocationUseCase
import ru.selranex.friendsonmap.domain.usecase.NetworkTriggerUsecase
import ru.selranex.friendsonmap.domain.usecase.ProcessFriendOnTheWayPushUsecase
import ru.selranex.friendsonmap.domain.usecase.ProcessPushDataUsecase
import ru.selranex.friendsonmap.domain.usecase.SendingBssTechEventsUsecase
import ru.selranex.friendsonmap.domain.usecase.StartAppForegroundUsecase
import ru.selranex.friendsonmap.domain.usecase.WakeOnBootUsecase
import ru.selranex.friendsonmap.domain.usecase.WakeOnGeofenceUsecase
import ru.selranex.friendsonmap.domain.usecase.WakeOnPeriodicJobUsecase
import ru.selranex.friendsonmap.domain.usecase.WakeOnUserActivityUsecase
import ru.selranex.friendsonmap.domain.usecase.WsLocationPushUseCase
import ru.selranex.hms.HmsAvailability
import ru.selranex.hms.HmsGeofenceRepository
import ru.selranex.hms.HmsLocationInfoProviderImpl
import ru.selranex.hms.HmsUserActivityProvider
import ru.selranex.qsdk.UserInfoProvider
import ru.selranex.qsdk.WebApiUrls

/**
 * The module must be loaded with androidContext set in startKoin, because many definitions call
 * androidContext(), and that call throws when no context was registered.
 */
val friendsOnMapModule = module {
    // PlatformInfo
    single<IBssTechEventsStorage> {
        // The storage is created lazily on first injection and then shared, so every consumer of
        // IBssTechEventsStorage sees the same instance.
        BssTechEventsStorage(androidContext())
    }
    single {
        NetworkInfoProvider(get())
    }
    single { DeviceInfoProvider(get()) }
    single<ICellNetworksListener> {
        CellNetworksListener(get())
    }
    single<IWiFiNetworksListener> {
        WiFiNetworksListener(get())
    }
    single<IEnvironmentInfoProvider> {
        // Both get() arguments are matched by the constructor's parameter types, so a missing or
        // ambiguous definition for either type fails when this provider is first resolved, not at
        // startup.
        EnvironmentInfoProvider(get(), get(), SharedPreferencesHelper.getQAndroidSharedPreference(androidContext()), androidContext())
    }
    // repo impl
    single<ISettings> {
        SettingsImpl(SharedPreferencesHelper.getQAndroidSharedPreference(androidContext()))
    }
    single<ICasinoApi> {
        // The base URL is read from shared preferences only once, when ICasinoApi is first
        // resolved, so changing that preference later does not affect the cached singleton client.
        CasinoRetrofitClient.getClient(
            WebApiUrls.getFriendsOnMapZondUrl(SharedPreferencesHelper.getQAndroidSharedPreference(androidContext()))
        ).create(ICasinoApi::class.java)
    }
    single<IFriendsStateRepo> { FriendsStateRepoImpl(get()) }
    single<ICasinoService> {
        // Five collaborators are injected by type alongside the application context, so the
        // constructor's parameter order decides which definition fills each slot.
        CasinoService(get(), get(), get(), get(), get(), androidContext())
    }
    single<IAppStateRepo> {
        AppStateRepoImpl()
    }
    single<ICoreLocationInfoProvider> {
        CoreLocationInfoProviderImpl(SharedPreferencesHelper.getQAndroidSharedPreference(androidContext()))
    }
    single<ILocationInfoProvider> {
        // The HMS check runs only once, when this singleton is first created, so the chosen
        // implementation stays fixed for the container's lifetime even if availability changes
        // later.
        if (HmsAvailability.isAvailable(get(), false)) {
            HmsLocationInfoProviderImpl(get())
        } else {
            LocationInfoProviderImpl(get())
        }
    }
    single<IGeofenceRepository> {
        // This check is evaluated separately from the ones for location and user activity, but
        // with the same arguments, so all three choose the same platform family.
        if (HmsAvailability.isAvailable(get(), false)) {
            HmsGeofenceRepository(get(), get())
        } else {
            GeofenceRepositoryImpl(get(), get())
        }
    }
    single<IForegroundServiceStarter> {
        ForegroundServiceStarter(get(), get(), get())
    }
    single<IUserActivityRepo> {
        UserAcitivityRepoImpl(get())
    }
    single<IUserActivityProvider> {
        // The user activity source follows the same HMS or default split, and
        // UserAcitivityRepoImpl above receives whichever provider this branch yields.
        if (HmsAvailability.isAvailable(get(), false)) {
            HmsUserActivityProvider(get())
        } else {
            UserActivityProviderImpl(get())
        }
    }
    single<INetworkTrigger> { NetworkTriggerImpl(get()) }
    single<IPeriodicJobRepo> { PeriodicJobRepoImpl(get()) }
    single<IFeatureConfig> { FeatureConfigImpl(SharedPreferencesHelper.getQAndroidSharedPreference(androidContext())) }
    single<ICoreWsBridgeRepo> { CoreWsBridgeRepoImpl() }

    // This client is built with no URL from preferences, unlike the ICasinoApi client, so no
    // stored setting changes its endpoint.
    single<IFriendAvatarApi> { FriendAvatarRetrofitClient.getClient().create(IFriendAvatarApi::class.java) }
    single<IFriendAvatarService> {
        FriendAvatarService(get(), get())
    }
    single<IFriendAvatarRepo> { 
        FriendsAvatarRepoImpl(get(), androidContext())
    }
    single<IFriendOnTheWayNotificationManager> {
        FriendOnTheWayNotificationManagerImpl(androidContext(), get())
    }
    
    // use cases
    single {
        // This is a singleton, unlike the other push handler below, so any state it holds persists
        // across pushes.
        ProcessFriendOnTheWayPushUsecase(get(), get(), get())
    }
    factory {
        // As a factory, each injection builds a new instance and resolves all twelve dependencies
        // again, although those dependencies are mostly shared singletons.
        ProcessPushDataUsecase(
            get(), get(), get(),
            get(), get(), get(),
            get(), get(), get(),
            get(), get(), get(),
            androidContext()
        )
    }
    single {
        // This is the only use case here with thirteen injected collaborators and no context, and
        // as a single it is shared by every caller.
        StartAppForegroundUsecase(
            get(), get(), get(),
            get(), get(), get(),
            get(), get(), get(),
            get(), get(), get(), get()
        )
    }
    factory {
        // A new instance is produced for each request, so it holds no state across separate
        // foreground service runs.
        ForegroundServiceLocationUseCase(
            get(), get(), get(), get(), get(), get()
        )
    }
    factory {
        WakeOnUserActivityUsecase(get(), get(), get())
    }
    factory {
        NetworkTriggerUsecase(get(), get(), get())
    }
    factory {
        WakeOnGeofenceUsecase(get(), get(), get(), get(), get(), get())
    }
    factory {
        WakeOnPeriodicJobUsecase(get(), get(), get(), androidContext())
    }
    // Callers must supply the wrapper through parametersOf; omitting it makes resolution fail. The
    // use case holds the wrapper only through a WeakReference, so if the caller drops its own
    // reference, the wrapper can be collected and the reference will then return null.
    factory {(jsonString: WsLocationPushWrapper) ->
        WsLocationPushUseCase(WeakReference(jsonString), get(), androidContext())
    }
    // Nine injected collaborators plus the application context are resolved each time a boot
    // wake-up requests this use case.
    factory {
        WakeOnBootUsecase(get(),get(),get(),get(), get(), get(), get(), get(), get(), androidContext())
    }
    // This follows the same parameter and WeakReference pattern as the location push factory, so
    // the caller must keep the wrapper strongly reachable until the use case has finished with it.
    factory {(jsonString: BssTechEventsWrapper) ->
        SendingBssTechEventsUsecase(WeakReference(jsonString), get())
    }
}
