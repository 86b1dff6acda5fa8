package app.di

/**
 * Holds a SessionManager under the name uiRamStorage.
 */
class UiRamStorageHolder(val uiRamStorage: SessionManager)
