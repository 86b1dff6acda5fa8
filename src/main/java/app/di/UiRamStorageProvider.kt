package app.di

/** Провайдер для зависимости [UiRamStorage]. */
internal object UiRamStorageProvider : () -> UiRamStorage {
    override fun invoke(): UiRamStorage {
        // Resolves through a newly created container on each call.
        val dependency = DiContainer2.instance.create().get(UiRamStorage::class)
        return dependency
    }
}
