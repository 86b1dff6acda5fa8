/*
 * Each call fetches a SessionManager and then an AuthRepository through logRequestContainer, in
 * that order, and returns a new ElkViewModel built from both.
 */
package app.di

class SessionAndAuthResolver(
    val container: DiContainer,
) : () -> ElkViewModel {

    override fun invoke(): ElkViewModel {
        val session: SessionManager = container.logRequestContainer<SessionManager>()

        val auth: AuthRepository = container.logRequestContainer<AuthRepository>()

        return ElkViewModel(
            sessionManager = session,
            authRepository = auth,
        )
    }
}
