package app.di

/** What the SDK does with an activity result; wrapped by [ActivityResultCallbackAdapter]. */
typealias ActivityResultHandler = (Any?) -> Unit
