/*
 * A ViewModel that only holds an app token interactor and defines no methods.
 */
package app.di

import androidx.lifecycle.ViewModel

class AppTokenViewModel(
    private val appTokenInteractor: AppTokenInteractor,
): ViewModel()
