/*
 * Produces a new KeyStoreHolder, built from CoroutineExceptionHandler.Key, on each call, typed as
 * Any.
 */
package app.di

import kotlinx.coroutines.CoroutineExceptionHandler

object SecurePrefsFactory : () -> Any {
  override fun invoke(): Any = KeyStoreHolder(CoroutineExceptionHandler.Key)
}
