package app.di

/** Where analytics log lines are written. */
interface LogSink {
    /**
     * Each call carries one line of analytics log output.
     */
    fun log(message: String)
}
