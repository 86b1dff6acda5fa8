/*
 * Keeps the last PushCommand, possibly null, as a StateFlow that setLastCommand updates for
 * collectors.
 */
package ru.selranex.friendsonmap.domain.repository

import kotlinx.coroutines.flow.StateFlow
import ru.selranex.friendsonmap.domain.entity.PushCommand

interface IFriendsStateRepo {

    val lastCommandFlow: StateFlow<PushCommand?>

    fun setLastCommand(command: PushCommand?)
}
