/*
 * Keeps one optional ICoreWsApi reference, null until setCoreWsBridge is called; a later call
 * replaces the earlier bridge, and both accessors lock on the instance.
 */
package ru.selranex.friendsonmap.data.repoImpl

import ru.selranex.friendsonmap.data.api.ICoreWsApi
import ru.selranex.friendsonmap.domain.repository.ICoreWsBridgeRepo

internal class CoreWsBridgeRepoImpl : ICoreWsBridgeRepo {
    private var bridge: ICoreWsApi? = null

    @Synchronized
    override fun setCoreWsBridge(bridge: ICoreWsApi) {
        this.bridge = bridge
    }

    @get:Synchronized
    override val coreWsBridge: ICoreWsApi?
        get() = bridge
}
