/*
 * Stores an ICoreWsApi bridge given through setCoreWsBridge; readers must handle a null bridge.
 */
package ru.selranex.friendsonmap.domain.repository

import ru.selranex.friendsonmap.data.api.ICoreWsApi

interface ICoreWsBridgeRepo {
    val coreWsBridge: ICoreWsApi?

    fun setCoreWsBridge(bridge: ICoreWsApi)
}
