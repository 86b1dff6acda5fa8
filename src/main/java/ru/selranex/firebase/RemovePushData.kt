/*
 * The three kinds of remove-push request; each names a campaign plus the identifiers used to pick
 * which shown notifications to cancel.
 */
package ru.selranex.firebase

sealed class RemovePushData {
    data class SimpleNotification(
        val campaign: String,
        val notificationIds: Set<String>,
    ) : RemovePushData()

    data class ChatNotification(
        val campaign: String,
        val chatId: String,
        val messageId: Int,
    ) : RemovePushData()

    data class StickerNotification(
        val campaign: String,
        val publicUserId: String,
        val stickerOffset: Int,
    ) : RemovePushData()
}
