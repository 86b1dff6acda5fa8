package app.di

/**
 * The auth RAM storage under the name the registry and resolvers give it: every constructor that
 * takes a DependencyB takes it as its authRamStorage ([AuthInteractorImpl], [AuthAnalyticsHolder],
 * [AnalyticsDependencies]).
 */
typealias DependencyB = AuthRamStorage
