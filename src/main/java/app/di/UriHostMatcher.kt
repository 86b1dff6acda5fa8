package app.di

import android.net.Uri

/** The config the whitelist is read from, resolved from the container on first use. */
private val configComponent by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ConfigInitializerProvider)

/**
 * Проверяет, входит ли хост URI в белый список хостов
 *
 * @receiver URI компонента
 * @return Возвращает true, если хост URI входит в белый список, иначе false
 */
fun Uri.isHostAllowed(): Boolean = host?.let { host ->
    configComponent.getConfigStorage().hostWhiteList.any {
            // The comparison ignores case, and a URI without a host is never allowed.
            hostWhiteList -> host.equals(hostWhiteList, ignoreCase = true)
    }
} ?: false
