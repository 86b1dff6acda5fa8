package app.di

import app.sid.ServiceEndpoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The SDK's general in-memory state ([GeneralRamStorage2] holds it): the stand mode and URL the
 * config is loaded for, the page being shown and whether it has loaded, and the jobs that load
 * the config.
 */
interface GeneralRamStorage {
    val coroutineScopes: CoroutineScopes
    var currentUrl: String
    var loaded: Boolean
    var collectionJob: Job?
    var pendingJob: Job?
    var appMode: ServiceEndpoint
    var currentClientId: String

    /**
     * Mutable and nullable, unlike getUrl's String; SaveUrlLambda emits new URLs into this flow.
     */
    fun getUrlFlow(): MutableStateFlow<String?>
    fun getUrl(): String
    fun getModeFlow(): StateFlow<ServiceEndpoint>
}
