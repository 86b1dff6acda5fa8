/*
 * Holds a UiStorageHolder2 under the name initializePartnerPreferencesUseCase.
 */
package app.di

internal class PartnerInitializer(
    val initializePartnerPreferencesUseCase: UiStorageHolder2,
)
