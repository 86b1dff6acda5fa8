package app.di

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The exception handler of the SDK's coroutine scopes (AppComponent.dispatcherLazy, made by
 * SecurePrefsFactory): an exception that escapes a coroutine is logged instead of crashing the
 * process. Built with the handler key, CoroutineExceptionHandler.Key.
 */
class KeyStoreHolder(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Nothing is rethrown: the failed coroutine ends and the process keeps running.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The context in the message shows which coroutine failed.
        Logger2.logErrorWithCause("SID_COROUTINE", "Uncaught exception in $context", exception)
    }
}
