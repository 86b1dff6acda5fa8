package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * Ignores modelClass and resolves kClass instead, so the cast fails if kClass does not produce a
 * T.
 */
class ViewModelFactory(private val kClass: KClass<*>) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        val instance = DiContainer.instance.resolve(kClass)

        return (instance as T)
    }
}
