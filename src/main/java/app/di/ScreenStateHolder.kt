/*
 * Holds the UI RAM storage and exposes NullEntryMapper as the initial state.
 */
package app.di

class ScreenStateHolder(val uiRamStorage: UiRamStorage) {
    val initialState: NullEntryMapper = NullEntryMapper
}
