/*
 * Gets a UiViewModel through ViewModelResolver, using the view model store of the object that
 * fragmentProvider returns on each call.
 */
package app.di

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProvider(fragment: Fragment, private val fragmentProvider: FragmentProvider) : () -> UiViewModel {
    override fun invoke(): UiViewModel = ViewModelResolver.resolve(
        UiViewModel::class,
        (fragmentProvider.invoke() as ViewModelStoreOwner).viewModelStore,
        null
    )
}
