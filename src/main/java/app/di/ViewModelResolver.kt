package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import kotlin.reflect.KClass

/**
 * Gets a view model of [clazz] from a view model store; one not yet in the store is made from the
 * SDK container through [ViewModelFactory].
 */
internal object ViewModelResolver {
    fun <T : ViewModel> resolve(clazz: KClass<T>, store: ViewModelStore, key: String?): T {
        val provider = ViewModelProvider(store, ViewModelFactory(clazz))
        // A null key gives one instance per class in this store; distinct keys give separate
        // instances.
        return if (key == null) provider[clazz.java] else provider[key, clazz.java]
    }
}
