package ru.selranex.friendsonmap.domain.repository

import ru.selranex.friendsonmap.domain.entity.FriendsEtaData

/**
 * Интерфейс для управления уведомлениями о пути друзей
 */
interface IFriendOnTheWayNotificationManager {

    /**
     * Показать уведомление для друга
     */
    fun showFriendNotification(etaData: FriendsEtaData)

    /**
     * Скрыть уведомление для друга
     */
    fun hideFriendNotification(friendId: String)

    /**
     * Проверить, показано ли уведомление для друга
     */
    fun isFriendNotificationActive(friendId: String): Boolean

    /**
     * Получить количество активных уведомлений
     */
    val activeNotificationCount: Int

    /**
     * Получить ID самого старого активного уведомления
     */
    val oldestFriendNotification: String?
}
