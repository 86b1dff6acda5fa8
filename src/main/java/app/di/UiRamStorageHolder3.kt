/*
 * A plain holder for a UiRamStorage, with no behaviour of its own.
 */
package app.di

class UiRamStorageHolder3(
    val uiRamStorage: UiRamStorage,
)
