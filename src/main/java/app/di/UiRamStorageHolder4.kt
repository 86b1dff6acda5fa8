package app.di

/**
 * Holds the UI RAM storage under its own type, for the handle-data-for-load use case.
 */
class UiRamStorageHolder4(
    val uiRamStorage: UiRamStorage,
)
