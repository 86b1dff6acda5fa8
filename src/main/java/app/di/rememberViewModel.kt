package app.di

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

/**
 * The view model of type [T] kept in [self]'s store under [key] (one made from the SDK container
 * the first time), remembered across recompositions.
 */
@Composable
internal inline fun <reified T : ViewModel> rememberViewModel(
    key: String? = null,
    self: ViewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    },
): T = remember(self, key) { ViewModelResolver.resolve(T::class, self.viewModelStore, key) }
