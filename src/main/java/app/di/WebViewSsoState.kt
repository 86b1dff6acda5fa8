/*
 * Holds a link and an optional color; EMPTY has an empty link and a null color.
 */
package app.di

data class WebViewSsoState(val link: String, val color: Int?) {
  companion object {
    val EMPTY = WebViewSsoState("", null)
  }
}
