package app.di

/**
 * The app's name and version as the SDK reports them: [AppInfo2] under the name most callers use.
 */
typealias AppInfo = AppInfo2
