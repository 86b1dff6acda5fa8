package app.di

/**
 * The login through SID in custom tabs; the constructor argument is not stored as a property.
 */
class TokenStore(sidAuthFeatures: SidAuthFeatures)
