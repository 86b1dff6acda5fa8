package app.di

class AppTokenStorage(
    storageAppToken: ResourceHandle,
    @Suppress("UNUSED_PARAMETER")storageRam: RamStorage,
) {
    val appToken: ResourceHandle = storageAppToken
}
