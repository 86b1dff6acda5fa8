package ru.selranex.friendsonmap.domain.usecase

import ru.selranex.friendsonmap.data.PushParser
import ru.selranex.friendsonmap.domain.entity.FriendState
import ru.selranex.friendsonmap.domain.entity.FriendsEtaData
import ru.selranex.friendsonmap.domain.repository.IFeatureConfig
import ru.selranex.friendsonmap.domain.repository.IFriendOnTheWayNotificationManager
import ru.selranex.friendsonmap.domain.repository.ISettings
import ru.selranex.logging.Log

/**
 * Decides whether a friend-on-the-way push shows, refreshes or is suppressed, keeping at most
 * MAX_NOTIFICATIONS friend notifications visible at once.
 */
class ProcessFriendOnTheWayPushUsecase(
    private val settings: ISettings,
    private val featureConfig: IFeatureConfig,
    private val friendsNotificationManager: IFriendOnTheWayNotificationManager,
) {
    companion object {
        private const val TAG = "Grym/FriendsOnMap/ProcessFriendOnTheWayPushUsecase"
        private const val MAX_NOTIFICATIONS = 5
    }

    /**
     * Обрабатывает push-уведомление о друге в пути
     */
    fun processPush(message: String) {
        if (!featureConfig.enabled) {
            Log.i(TAG, "Ignore friend is coming because feature is disabled")
            return
        }

        val friendEtaData: FriendsEtaData? = try {
            PushParser.parseFriendEtaData(message)
        } catch (e: Exception) {
            Log.e(TAG, "can't parse push message:  $message", e)
            return
        }

        if (friendEtaData == null) {
            return
        }

        // Проверяем, не было ли недавно скрытого уведомления для этого друга
        val lastDismissTime = settings.getDismissedFriendNotification(friendEtaData.friendId)
        // Zero means no dismissal is stored. Whole hours are compared, so 24 h 59 min after
        // dismissal still counts as 24 and stays suppressed.
        if (lastDismissTime != 0L) {
            // Если прошло не больше 24 часов с момента скрытия
            if ((System.currentTimeMillis() - lastDismissTime) / (1000 * 60 * 60) <= 24) {
                // Если состояние друга уже не ON_THE_WAY, удаляем запись о скрытии
                if (friendEtaData.state != FriendState.ON_THE_WAY) {
                    // Once the friend is no longer on the way, the dismissal record is cleared so
                    // a later trip can notify again, but this push is still not shown.
                    settings.removeDismissedFriendNotification(friendEtaData.friendId)
                    return
                } else {
                    return
                }
            } else {
                // Прошло больше 24 часов, удаляем запись о скрытии
                settings.removeDismissedFriendNotification(friendEtaData.friendId)
            }
        }

        // Проверяем активность уведомлений для этого друга
        if (friendsNotificationManager.isFriendNotificationActive(friendEtaData.friendId)) {
            // An already visible notification is updated in place without counting against the
            // limit or evicting another one.
            friendsNotificationManager.showFriendNotification(friendEtaData)
            return
        }

        // Проверяем количество активных нотификаций
        val activeCount = friendsNotificationManager.activeNotificationCount
        if (activeCount >= MAX_NOTIFICATIONS) {
            // Evicting the oldest notification also records it as dismissed, so its next
            // ON_THE_WAY push within 24 hours is suppressed rather than reshown.
            val oldestFriendId = friendsNotificationManager.oldestFriendNotification
            if (oldestFriendId != null) {
                friendsNotificationManager.hideFriendNotification(oldestFriendId)
                settings.setDismissedFriendNotification(
                    oldestFriendId,
                    System.currentTimeMillis()
                )
            }
        }

        // Показываем новое уведомление
        friendsNotificationManager.showFriendNotification(friendEtaData)
    }

    /**
     * Обрабатывает отмену уведомления о друге
     */
    fun dismissFriendNotification(friendId: String, friendState: String?) {
        // Hidden first, whatever the state string holds.
        friendsNotificationManager.hideFriendNotification(friendId)
        
        // Парсим состояние друга, если оно задано
        val state = friendState?.let {
            // A null or unrecognised state falls back to ON_THE_WAY, so the dismissal is still
            // recorded and suppression errs towards silence.
            runCatching { FriendState.valueOf(it) }.getOrNull()
            ?: FriendState.ON_THE_WAY
        } ?: FriendState.ON_THE_WAY
        
        // Сохраняем время скрытия нотификации только для статуса ON_THE_WAY
        if (state == FriendState.ON_THE_WAY) {
            settings.setDismissedFriendNotification(friendId, System.currentTimeMillis())
        }
    }
}
