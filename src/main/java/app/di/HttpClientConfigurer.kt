/*
 * Adapts OkHttpConfigurator.configureClient into a function over an OkHttpClient.Builder.
 */
package app.di

import okhttp3.OkHttpClient

class HttpClientConfigurer(
  private val owner: OkHttpConfigurator
) : Function1<OkHttpClient.Builder, Any?> {

  override fun invoke(p1: OkHttpClient.Builder): Any? =
    owner.configureClient(p1)
}
