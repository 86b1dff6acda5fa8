package app.di

import android.content.ComponentName
import android.util.Log
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

internal class CustomTabServiceConnection : CustomTabsServiceConnection() {
    companion object {
        /**
         * Сессия Chrome Custom Tabs.
         *
         * Создаётся при первом подключении к сервису и дальше не пересоздаётся.
         *
         * @see CustomTabsSession
         */
        var client: CustomTabsSession? = null

        /**
         * Synchronized mode means concurrent first reads create only one instance from
         * LazyInstanceFactory.
         */
        internal val lazyInstanceLock = lazy(LazyThreadSafetyMode.SYNCHRONIZED, LazyInstanceFactory)

        /**
         * Обратный вызов, передаваемый при создании сессии.
         */
        val connectionCallback = ServiceCallback()
    }


    /**
     * Показатель успешной привязки к сервису Chrome Custom Tabs.
     *
     * Значение true означает, что соединение с сервисом установлено.
     * Значение false указывает на отсутствие подключения.
     */
    var bound: Boolean = false


    /**
     * Вызывается при подключении к сервису на базе Chrome Custom Tabs.
     *
     * @param name имя подключенного сервиса.
     * @param newClient клиент с помощью которого будет происходить взаимодействие с табами.
     */
    override fun onCustomTabsServiceConnected(name: ComponentName, newClient: CustomTabsClient) {
        try {
            // Warmup runs before the session is made, so a failing warmup also skips session
            // creation and leaves bound false.
            newClient.warmup(0)
            // The session is shared through the companion, so later reconnections reuse the first
            // one instead of replacing it.
            if (client == null) {
                client = newClient.newSession(connectionCallback)
            }
            bound = true
        } catch (e: Exception) {
            Log.e("ServiceConnector", "Выключен CustomTab")
        }
    }

    /**
     * Вызывается при отключении от сервиса на базе Chrome Custom Tabs.
     *
     * @param name имя отключенного сервиса.
     */
    override fun onServiceDisconnected(name: ComponentName) {
        // Only the flag is cleared; the shared session in client is kept.
        bound = false
    }
}
