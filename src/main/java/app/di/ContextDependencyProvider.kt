/*
 * Creates an EncryptedStorageOwner on each invocation from the Context and SecureSharedPrefs that
 * it looks up in the container.
 */
package app.di

import android.content.Context

class ContextDependencyProvider(
    private val container: DiContainer
): () -> EncryptedStorageOwner {

    override fun invoke(): EncryptedStorageOwner {
        return EncryptedStorageOwner(
            context = this.container.get<Context>(),
            secureSharedPrefs = this.container.get<SecureSharedPrefs>()
        )
    }
}
