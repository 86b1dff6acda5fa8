/*
 * Builds a new AuthRepository on each call, using an HttpConfigurator resolved from the given
 * container.
 */
package app.di

class ServiceProvider(
	private val container: DiContainer
): () -> AuthRepository{
	override fun invoke(): AuthRepository {
		val configurator = DiContainer.resolve<HttpConfigurator>(
			container = container
		)
		return AuthRepository(httpConfigurator = configurator)
	}
}
