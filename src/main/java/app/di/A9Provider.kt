/*
 * Builds a new UiRamStorageHolder from one dependency resolved out of the held container on each
 * call.
 */
package app.di

class A9Provider(
 val container: DiContainer
) : () -> UiRamStorageHolder {
    override fun invoke():UiRamStorageHolder {
        with(container) {
            return  UiRamStorageHolder(resolveMustHave())
        }
    }
}
