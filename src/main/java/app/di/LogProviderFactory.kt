/*
 * A factory that returns a new LogProvider on every call.
 */
package app.di

internal object LogProviderFactory : () -> LogProvider {
    override fun invoke(): LogProvider = LogProvider()
}
