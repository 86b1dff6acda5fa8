package app.di

/**
 * Gives the shared UiRamStorage a distinct type for injection, under the name uiRamStorage.
 */
class UiRamStorageHolder(val uiRamStorage: UiRamStorage)
