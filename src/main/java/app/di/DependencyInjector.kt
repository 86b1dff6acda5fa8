package app.di

/**
 * The container under the name some providers resolve through: `DependencyInjector.resolve<T>(container)`
 * is [DiContainer]'s own resolve.
 */
typealias DependencyInjector = DiContainer
