package app.di

/** Tells the caller of [AppTokenInteractor.saveAppToken] how saving the app token ended. */
fun interface AppTokenCallback {
    /**
     * The message is the only outcome signal; there is no separate success flag.
     */
    fun onResult(message: String)
}
