package app.di

/**
 * The name some resolvers and holders use for the UI storage: the same registry key and the same
 * instance as [UiRamStorage] (a `uiRamStorage: SessionManager` is a [UiRamStorage]).
 */
typealias SessionManager = UiRamStorage
