package app.di

import androidx.lifecycle.ViewModel

/**
 * ViewModel that holds the app-token interactor its state is collected from.
 */
class SingleViewModel(
    val interactor: AppTokenStorage,
) : ViewModel()
