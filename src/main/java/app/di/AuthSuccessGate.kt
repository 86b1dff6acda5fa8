/*
 * Declares a class built from one AuthTokenManager, with no body or members of its own.
 */
package app.di

internal class AuthSuccessGate(
    sidAuthSuccessChecker: AuthTokenManager,
)
