/*
 * Gates app-token operations behind the sidAppTokenEnabled toggle in the config: each public
 * action calls isBlocked first and returns early when the toggle is off. When the toggle is on,
 * saving runs in a coroutine launched from the scope that saveAppTokenUseCase exposes. Updating
 * call information and logout act at once on the holders passed in.
 */
package app.di

import kotlinx.coroutines.launch

/**
 * app token api
 */
public class AppTokenInteractor(
    private val saveAppTokenUseCase: AppStorageScopes,
    private val checkAppTokenUseCase: SessionDependencies,

    private val updateAppTokenUseCase: AppTokenDependencies,
    private val deleteAppTokenUseCase: AppTokenStorage,
    private val updateAppTokenCallInformationUseCase: AppTokenHolder2,
    private val appTokenToTransitUseCase: AppTokenToTransitUseCase,
    private val getApp2SdkTokenUseCase: AppTokenDependencies2,
    private val configInteractor: ConfigInitializer,
    private val appTokenRamStorage: RamStorage,
    private val ramStorage: RamStorage,


) {

    /**
     * Returns without passing the token or callback on when the feature is off. Otherwise the save
     * runs later in a launched coroutine, so this call returns before the token is stored.
     */
    public fun saveAppToken(appToken: String, messageCallback: AppTokenCallback?) {
        if (isBlocked()) return
        Logger2.logInfo("APP_TOKEN", "safeAppToken")
        saveAppTokenUseCase.coroutineScopes.getSharedFlow().launch {
            saveAppTokenUseCase.saveToken(appToken, messageCallback)
        }

    }

    // Notifies the RAM storage and reports true when the config has the feature switched off
    public fun isBlocked(): Boolean {
        // The toggle is read again on every call, so a config change applies to the next operation
        // without rebuilding this object.
        if (!configInteractor.getConfigStorage().toggles.sidAppTokenEnabled) {
            appTokenRamStorage.sendEvent(FeatureDisabled)
            return true
        }
        return false
    }

    public fun updateCallInformation() {
        if (isBlocked()) return


        Logger2.logInfo("APP_TOKEN", "updateAppTokenCallInformation")
        // Runs on the caller's thread and delegates to update() on the storageAppToken held by
        // updateAppTokenCallInformationUseCase.
        updateAppTokenCallInformationUseCase.storageAppToken.update()
    }

    public fun logout() {
        if (isBlocked()) return

        Logger2.logInfo("APP_TOKEN", "Loggerout")
        // Logout only clears the token held by deleteAppTokenUseCase and resets no other state
        // here.
        deleteAppTokenUseCase.appToken.clear()
    }

}
