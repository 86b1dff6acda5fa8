package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * Ignores modelClass and resolves kClass instead, so the cast fails if kClass does not produce a
 * T. Each view model store gets a new instance from the registered factory, not the container's
 * shared one.
 */
class ViewModelFactory(private val kClass: KClass<*>) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        @Suppress("UNCHECKED_CAST")
        val instance = DiContainer.instance.registry.resolve(kClass as KClass<Any>)

        return (instance as T)
    }
}
