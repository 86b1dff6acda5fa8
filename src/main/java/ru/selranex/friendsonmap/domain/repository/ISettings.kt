package ru.selranex.friendsonmap.domain.repository

import ru.selranex.friendsonmap.domain.entity.PushCommand

interface ISettings {
    val sendingGeofenceLocationIsEnabled: Boolean
    var lastPushCommand: PushCommand?
    var lastUserActivity: String
    /**
     * Nullable, so callers must tell "never stored" apart from an empty set.
     */
    var geofencePointIds: Set<String>?

    /**
     * Получить timestamp скрытия уведомления для друга
     */
    fun getDismissedFriendNotification(friendId: String): Long

    /**
     * Установить timestamp скрытия уведомления для друга
     */
    fun setDismissedFriendNotification(friendId: String, timestamp: Long)

    /**
     * Очистить данные о скрытом уведомлении
     */
    fun removeDismissedFriendNotification(friendId: String)

}
