/*
 * Resolves ElkUseCases from the current container anew on every invocation, with no caching.
 */
package app.di

object DependencyResolver3 : () -> ElkUseCases {
    override operator fun invoke(): ElkUseCases {
        val diContainer = currentContainer()
        val container =  diContainer
        return container.resolveMustHave()
    }
}
