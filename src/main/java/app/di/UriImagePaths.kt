package app.di

/** Whether the SDK runs against a test stand; analytics then report the test package name. */
object UriImagePaths {
    @Volatile
    private var testMode: Boolean = false

    fun setTestMode(enabled: Boolean) {
        testMode = enabled
    }

    fun isTestMode(): Boolean = testMode
}
