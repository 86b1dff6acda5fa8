/*
 * Returns a lambda that wraps the container's Resources in a new ResourceManager on each call.
 */
package app.di

import android.content.res.Resources

fun DiContainer.provideResources2() = { ResourceManager(get<Resources>()) }
