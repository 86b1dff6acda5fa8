package app.di

/**
 * Gives the shared UiRamStorage a distinct type for injection.
 */
class UiRamStorageHolder(val uiRamStorage: UiRamStorage) {
}
