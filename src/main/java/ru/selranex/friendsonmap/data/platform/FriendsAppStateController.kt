/*
 * Connects the friends-on-map feature to an app lifecycle and to the feature's on/off switch,
 * passing each event to StartAppForegroundUsecase. In onCreate, two IO coroutines collect the
 * token flow and the last-command flow, and only while the lifecycle is at least STARTED. Start
 * and stop update the shared foreground flag in IAppStateRepo before calling the use case, but
 * only while the feature is enabled.
 */
package ru.selranex.friendsonmap.data.platform

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.selranex.friendsonmap.domain.repository.IAppStateRepo
import ru.selranex.friendsonmap.domain.repository.IEnableChangeListener
import ru.selranex.friendsonmap.domain.repository.IFeatureConfig
import ru.selranex.friendsonmap.domain.repository.IFriendsStateRepo
import ru.selranex.friendsonmap.domain.usecase.StartAppForegroundUsecase
import ru.selranex.logging.Log
import ru.selranex.qsdk.UserInfoProvider

/**
 * The lifeCycle given here gates both collectors; the callbacks below come from whatever lifecycle
 * this observer is added to.
 */
class FriendsAppStateController(
    private val lifeCycle: Lifecycle,
    internal val context: Context
) : DefaultLifecycleObserver, KoinComponent, IEnableChangeListener {
    companion object {
        const val TAG = "Grym/FriendsOnMap/FriendsAppStateController"
    }

    internal val useCase by inject<StartAppForegroundUsecase>()
    private val appState by inject<IAppStateRepo>()
    private val friendsOnMapState by inject<IFriendsStateRepo>()

    private val featureConfig by inject<IFeatureConfig>()

    private val userInfoProvider by inject<UserInfoProvider>()

    override fun featureDisabled() {
        useCase.disableFeature()
    }

    override fun featureEnabled() {
        // The channel is created here because onCreate skips it when the feature starts out
        // disabled.
        ServiceNotification.createChannel(context)
        // Runs on the Default dispatcher, so the listener callback returns without waiting for the
        // status check.
        CoroutineScope(Dispatchers.Default).launch {
            Log.i(TAG, "send point from feature enabled")
            useCase.handleFeatureOrUserStatusChanged(context)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        if (featureConfig.enabled)
            ServiceNotification.createChannel(context)
        else
            Log.d(TAG, "feature disabled")

        // flowWithLifecycle stops collecting below STARTED and resumes on the next start, so token
        // emissions are handled only while started.
        CoroutineScope(Dispatchers.IO).launch {
            userInfoProvider.tokenFlow.flowWithLifecycle(lifeCycle, Lifecycle.State.STARTED)
                .collect {
                    Log.i(TAG, "send point from token flow")
                    useCase.handleFeatureOrUserStatusChanged(context)
                }
        }

        CoroutineScope(Dispatchers.IO).launch {
            // A push command that arrives while the app is started is only stored by
            // ProcessPushDataUsecase; the foreground use case carries it out here, and the last one
            // again on each start.
            friendsOnMapState.lastCommandFlow.flowWithLifecycle(lifeCycle, Lifecycle.State.STARTED)
                .collect { command ->
                    if (command != null && featureConfig.enabled && userInfoProvider.hasUserInfo)
                        // Reached only for a non-null command while the feature is enabled and
                        // user info is present; otherwise the command is skipped.
                        useCase.processCommand(command)
                }
        }

        // Registered last, so enable changes are reported only after both collectors are launched.
        featureConfig.setEnableChangeListener(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        if (featureConfig.enabled) {
            // The flag is set before handleAppStart runs, just as onStop clears it before
            // handleAppStop; while disabled, neither the flag nor the use case is touched.
            appState.isForeground = true
            useCase.handleAppStart()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        if (featureConfig.enabled) {
            appState.isForeground = false
            useCase.handleAppStop()
        }
    }
}
