/*
 * Receives the authentication use cases, keeps four of them as properties under shorter names and
 * discards the rest, then hands itself to AuthEventSubscriber during construction.
 */
package app.di

internal class ResolvedComponents(
    subscribeToAuthEventsUseCase: HttpClient,
    restoreAuthDataUseCase: AuthDependencies,
    clearAuthDataUseCase: AuthStorages,
    setAuthUIDUseCase: AuthRepository2,
    createLoginUriUseCase: SidUriCreatorHolder,
    isSuccessAuthResultWebViewUseCase: UiDependencies,
    setStandUseCase: RamStorageHolder,
    loginWithIDUseCase: DatabaseHelper,
    getSeamlessUriSchemeUseCase: SidAuthFeaturesHolder3,
    loginWithNativeWebViewUseCase: AuthFeaturesHolder2,
    reLoginAuthELKLiteUseCase: Clock,
    loginWithSBOnlineUseCase: AuthFeaturesHolder,
    loginWithSIDToCustomTabsUseCase: TokenStore,
    getSbIDAuthResultUseCase: AuthSuccessGate,
    sendOtherAuthUseCase: SidAuthFeaturesHolder,
    loginWithPhoneNumberUseCase: SidAuthFeaturesHolder2,
){
    val subscribeToAuthEvents = subscribeToAuthEventsUseCase
    val restoreAuthData = restoreAuthDataUseCase
    val clearAuthData = clearAuthDataUseCase
    val setAuthUid = setAuthUIDUseCase

    /**
     * The four properties are declared above this block, so they are already assigned when
     * AuthEventSubscriber receives this; moving them below would expose nulls.
     */
    init {
        AuthEventSubscriber(this)
    }
}
