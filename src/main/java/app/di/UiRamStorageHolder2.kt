/*
 * Wraps a SessionManager in a single read-only property named uiRamStorage.
 */
package app.di

class UiRamStorageHolder2(
    val uiRamStorage: SessionManager
)
