/*
 * Keeps the last push command both in settings and in a StateFlow, so observers get the stored
 * value at startup and then every later change.
 */
package ru.selranex.friendsonmap.data.repoImpl

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.selranex.friendsonmap.domain.entity.PushCommand
import ru.selranex.friendsonmap.domain.repository.IFriendsStateRepo
import ru.selranex.friendsonmap.domain.repository.ISettings

class FriendsStateRepoImpl(
    private val settings: ISettings,
) : IFriendsStateRepo {
    private val _lastCommandFlow = MutableStateFlow<PushCommand?>(null)
    override val lastCommandFlow: StateFlow<PushCommand?> = _lastCommandFlow

    init {
        _lastCommandFlow.value = settings.lastPushCommand
    }

    override fun setLastCommand(command: PushCommand?) {
        // The command is persisted before it is emitted, so the settings already hold it when
        // collectors react.
        settings.lastPushCommand = command
        _lastCommandFlow.value = command
    }
}
