/*
 * Lifecycle ViewModel that exposes UiRamStorage, so the storage stays reachable across
 * configuration changes.
 */
package app.di

import androidx.lifecycle.ViewModel

class UiViewModel(val uiRamStorage: UiRamStorage) : ViewModel()
