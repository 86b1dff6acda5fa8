package app.di

import android.content.res.Resources

/**
 * Gives the SDK's code the app's resources, as resolved from the container.
 */
class ResourceManager(val resources: Resources)
