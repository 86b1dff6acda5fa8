package app.di

/** Whether the SDK runs against a test stand; analytics then report the test package name. */
object UriImagePaths {
    /**
     * Always false, so analytics never report the test package name.
     */
    fun isTestMode(): Boolean = false
}
