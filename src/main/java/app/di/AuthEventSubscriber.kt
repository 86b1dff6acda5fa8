package app.di

/**
 * Built by ResolvedComponents once its use cases are assigned: keeps the component whose auth
 * use cases (subscribe, restore, clear, set uid) handle the SDK's auth events.
 */
internal class AuthEventSubscriber(val components: ResolvedComponents)
