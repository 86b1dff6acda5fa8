package app.di

class AuthAnalyticsSender internal constructor(
    internal val authInteractor: ResolvedComponents,
) {

    fun sendAuthEvent() {
        val authRepository = authInteractor.authRepository

        // The uid is read once and reused below, so the stored value, requestUID and responseUID
        // always match.
        val uid = authRepository.uidHolder.logUid
        authRepository.uidStorage.updateLogUid(uid)

        val authConfig = LogUIDAuth(
            control = "SID",
            entry = "app",
            state = "AUTH",
            prevState = authRepository.analytics.stateHolder.stateCurrentUrl,
            appVersion = AppInfo2.getVersionName(),
            osVersion = "android_1.6.0-cs",
            url = authRepository.analytics.stateHolder.getStateMap(),
            requestUID = uid,
            responseUID = uid,
        )
        // The event is sent only after the uid has been stored.
        authRepository.analytics.logSender.send(authConfig)
    }

}
