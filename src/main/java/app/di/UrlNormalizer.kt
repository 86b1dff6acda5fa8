package app.di

/**
 * Brings a server address to one comparable form: surrounding blanks and trailing slashes are
 * dropped, so "https://host/path/" and "https://host/path" compare equal.
 */
object UrlNormalizer {

    fun normalize(url: String): String = url.trim().trimEnd('/')
}
