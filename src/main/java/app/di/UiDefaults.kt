package app.di

/**
 * The do-nothing callbacks the SDK's UI functions take as defaults.
 */
object UiDefaults {
    /** A callback with no argument that does nothing. */
    val emptyFunction0: () -> Unit = {}

    /** A callback with one argument of any type that ignores it. */
    val emptyFunction1: (Any?) -> Unit = {}
}
