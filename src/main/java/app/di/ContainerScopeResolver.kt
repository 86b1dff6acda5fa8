/*
 * Each call fetches CoroutineScopes through logRequestContainer and returns a new UiRamStorageImpl
 * built from it.
 */
package app.di

class ContainerScopeResolver(
    val container: DiContainer,
) : () -> UiRamStorageImpl {

    override fun invoke(): UiRamStorageImpl {
        val coroutineScope: CoroutineScopes =
            container.logRequestContainer<CoroutineScopes>()

        return UiRamStorageImpl(coroutineScope)
    }
}
