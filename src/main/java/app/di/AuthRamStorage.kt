package app.di

/**
 * The auth RAM storage; its implementation is [EventDispatcher], to which the callers cast it for
 * the session id and the event channel.
 */
interface AuthRamStorage
