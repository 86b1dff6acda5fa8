/*
 * Wraps a single AuthRamStorage so it travels as one object.
 */
package app.di

class AuthRamStorageHolder(
    val authRamStorage: AuthRamStorage
)
