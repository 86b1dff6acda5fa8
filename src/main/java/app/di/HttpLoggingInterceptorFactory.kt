package app.di

internal object HttpLoggingInterceptorFactory : Function0<HttpLoggingInterceptor2> {
    override fun invoke(): HttpLoggingInterceptor2 =
        HttpLoggingInterceptor2(logger = HttpLogger).apply {
            // BASIC level logs request and response lines without their headers or bodies.
            level = LogLevel.BASIC
        }
}
