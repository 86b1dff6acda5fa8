/*
 * Holds a UiRamStorage as a public read-only property.
 */
package app.di

class UiRamStorageHolder5(val uiRamStorage: UiRamStorage) {
}
