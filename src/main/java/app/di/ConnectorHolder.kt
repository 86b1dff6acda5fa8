/*
 * Wraps one OkHttpClientHolder so it can be passed as a single value.
 */
package app.di

class ConnectorHolder(
    val okConnector: OkHttpClientHolder,
)
