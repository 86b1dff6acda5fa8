package app.di

/**
 * The event the web sign-in screen sends when the user closes it before signing in.
 */
object CloseEvent : SdkEvent
