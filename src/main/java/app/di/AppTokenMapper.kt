package app.di

/**
 * The app-token API the token repository talks to; [CommonConnectorAdapter] is the one that
 * goes over the SDK's HTTP connector.
 */
interface AppTokenMapper
