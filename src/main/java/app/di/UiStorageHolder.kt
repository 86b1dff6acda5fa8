/*
 * Holds a UiRamStorage for the UI layer.
 */
package app.di

class UiStorageHolder(
    val uiRamStorage: UiRamStorage,
)
