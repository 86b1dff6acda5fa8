/*
 * Mirrors the last user activity reason from settings into a StateFlow and writes each new reason
 * to settings before emitting it.
 */
package ru.selranex.friendsonmap.data.repoImpl

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.selranex.friendsonmap.domain.repository.ISettings
import ru.selranex.friendsonmap.domain.repository.IUserActivityRepo

class UserAcitivityRepoImpl(
    private val settings: ISettings,
) : IUserActivityRepo {
    private val _lastReasonFlow = MutableStateFlow<String?>(null)
    override val lastReasonFlow: StateFlow<String?>
        get() = _lastReasonFlow

    init {
        // The settings getter never returns null, so after init the flow holds a string, possibly
        // empty.
        _lastReasonFlow.value = settings.lastUserActivity
    }

    override fun setLastReason(reason: String) {
        settings.lastUserActivity = reason
        _lastReasonFlow.value = reason
    }
}
