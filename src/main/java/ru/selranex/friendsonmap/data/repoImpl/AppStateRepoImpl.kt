/*
 * Stores one foreground flag, false until set, with getter and setter locked on the instance.
 */
package ru.selranex.friendsonmap.data.repoImpl

import ru.selranex.friendsonmap.domain.repository.IAppStateRepo

internal class AppStateRepoImpl : IAppStateRepo {
    override var isForeground: Boolean = false
        @Synchronized get
        @Synchronized set
}
