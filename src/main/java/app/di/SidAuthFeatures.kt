package app.di

/**
 * The SDK's auth feature set. AuthInteractorImpl implements it and the container registers it
 * under this type; the use-case holders (AuthFeaturesHolder, AuthFeaturesHolder2, Clock,
 * SidAuthFeaturesHolder2, TokenStore, DatabaseHelper...) take it by this type. Callers use no
 * member of it.
 */
interface SidAuthFeatures
