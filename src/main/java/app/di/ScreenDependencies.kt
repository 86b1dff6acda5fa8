/*
 * Groups three screen dependencies as Java-accessible fields, alongside a concurrent
 * activeRequests map that starts out empty.
 */
package app.di

import java.util.concurrent.ConcurrentHashMap

class ScreenDependencies(
   @JvmField val coroutineScopes: CoroutineScopes,
   @JvmField val elkRepository: ElkRepository,
   @JvmField val uiRamStorage: SessionManager
) {
    @JvmField internal val activeRequests: ConcurrentHashMap<Any, Any> = ConcurrentHashMap()
}
