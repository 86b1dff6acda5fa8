package app.di

/**
 * The SDK's logger under the name most of its callers use; [Logger2] is the logger itself.
 */
typealias Logger = Logger2
