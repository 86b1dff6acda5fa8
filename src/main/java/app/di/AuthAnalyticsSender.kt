/*
 * Records the current session id as the log uid and reports one auth analytics event that carries
 * it. sendAuthEvent reaches the storages and the analytics object through the interactor. It saves
 * the uid first, then tracks a LogUIDAuth. That event is built from fixed SID, app and AUTH
 * values, the version string from AppInfo2 and the current client id.
 */
package app.di

class AuthAnalyticsSender internal constructor(
    internal val authInteractor: ResolvedComponents,
) {

    fun sendAuthEvent() {
        val authRepository = authInteractor.setAuthUid
        val analytics = authRepository.authAnalytic

        // The uid is read once and reused below, so the stored value, logUID and authLogUID
        // always match.
        val uid = (authRepository.authRamStorage as EventDispatcher).sessionId
        (authRepository.authSharedPreferencesStorage as LogUidStore).saveLogUid(uid)

        val authConfig = LogUIDAuth(
            authType = "SID",
            typeFront = "app",
            eventCategory = "AUTH",
            channel = null,
            partnerName = null,
            sdkVersion = AppInfo2.getVersionName(),
            clientId = analytics.generalRamStorage.currentClientId,
            logUID = uid,
            authLogUID = uid,
        )
        analytics.analyticCollector.track(authConfig)
    }

}
