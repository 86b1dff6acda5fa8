/*
 * A suspending callable that saves the payload as a user id in the bundle's ELK storage. It then
 * launches SaveUrlLambda with the same payload on the shared scope.
 */
package app.di

import kotlinx.coroutines.launch

private class SaveStandsLambda(private val owner: StorageBundle, private val payload: String) {
    suspend operator fun invoke() {
        (owner.storageELK as UserIdStore).saveUserId(payload)
        val generalRamStorage = owner.generalRamStorage as GeneralRamStorage2
        // The launch does not suspend, so invoke returns as soon as the URL job is started.
        generalRamStorage.coroutineScopes.getSharedFlow().launch { SaveUrlLambda(generalRamStorage, payload)() }
    }
}
