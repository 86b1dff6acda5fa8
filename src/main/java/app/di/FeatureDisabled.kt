package app.di

/** Sent when the config has the app-token feature switched off. */
object FeatureDisabled : AuthEvent
