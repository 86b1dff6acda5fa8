/*
 * Supplies the app's display name and a version string; both the context and the version are built
 * lazily on first use and cached after that.
 */
package app.di

import android.content.Context

public object AppInfo2 {

    private val appContext: Context by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED,
        {
            ContextProvider7()
        }
    )

    fun getAppName(): String {
        val applicationLabel = appContext.packageManager.getApplicationLabel(appContext.applicationInfo)
        // A blank label falls back to the package name.
        return if (!applicationLabel.isBlank()) applicationLabel.toString() else appContext.packageName
    }

    fun getVersionName(): String {
        return version
    }

    private val version: String by lazy { LazyCreator().toString() }
}
