/*
 * Handles data pushes that ask the app to dismiss notifications it is already showing.
 * tryProcessPush first checks the type key, then parseData turns the string map into a
 * RemovePushData. removeNotifications then cancels every active notification whose extras satisfy
 * that variant's match rule. Simple requests match an exact set of ids. Chat and sticker requests
 * match everything up to a given message id or sticker offset.
 */
package ru.selranex.firebase

import android.app.NotificationManager
import android.content.Context
import android.service.notification.StatusBarNotification
import com.google.gson.Gson
import ru.selranex.logging.Log

object RemovePushUseCase {
    private const val TAG = "Grym/RemovePushUseCase"

    /**
     * Keys in the push map; campaign, chat, message, public user and sticker keys are also read
     * from each shown notification's extras, so both sides must use the same names.
     */
    private const val TYPE_KEY = "type"
    private const val REMOVE_PUSH_TYPE_KEY = "remove_push_type"
    private const val CAMPAIGN_KEY = "campaign"

    private const val CHAT_ID_KEY = "chat_id"
    private const val MESSAGE_ID_KEY = "message_id"

    /**
     * Only found in notification extras; the push itself carries the plural JSON list under
     * NOTIFICATION_IDS_KEY.
     */
    private const val NOTIFICATION_ID_KEY = "notification_id"
    private const val NOTIFICATION_IDS_KEY = "notification_ids"

    private const val PUBLIC_USER_ID_KEY = "public_user_id"
    private const val STICKER_OFFSET_KEY = "sticker_offset"

    @JvmStatic
    fun isRemovePush(data: Map<String, String>): Boolean = data[TYPE_KEY] == "remove_push"

    /**
     * Any missing key (getValue throws), non-numeric id (toInt throws) or bad JSON is caught and
     * turned into null after a warning log.
     */
    private fun parseData(data: Map<String, String>): RemovePushData? =
        try {
            val type = data.getValue(REMOVE_PUSH_TYPE_KEY)
            // Campaign is required before the type is examined, so an unknown type without a
            // campaign is logged as a parse failure, not as an unknown type.
            val campaign = data.getValue(CAMPAIGN_KEY)

            when (type) {
                "simple" ->
                    RemovePushData.SimpleNotification(
                        campaign = campaign,
                        notificationIds = data.getValue(NOTIFICATION_IDS_KEY).let {
                            // A JSON array string such as ["a","b","a"] becomes the set {a, b};
                            // duplicates collapse.
                            Gson().fromJson(it, Array<String>::class.java).toSet()
                        },
                    )
                "chat" ->
                    RemovePushData.ChatNotification(
                        campaign = campaign,
                        chatId = data.getValue(CHAT_ID_KEY),
                        messageId = data.getValue(MESSAGE_ID_KEY).toInt(),
                    )
                "sticker" -> {
                    RemovePushData.StickerNotification(
                        campaign = campaign,
                        publicUserId = data.getValue(PUBLIC_USER_ID_KEY),
                        stickerOffset = data.getValue(STICKER_OFFSET_KEY).toInt(),
                    )
                }
                else -> {
                    Log.w(TAG, "unknown remove push type: $type")
                    null
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "remove push data parse failed with exception: $e")
            null
        }

    /**
     * Notifications are cancelled by their tag and id pair, so two notifications with the same id
     * but different tags are handled separately.
     */
    private fun removeNotifications(
        context: Context,
        condition: (StatusBarNotification) -> Boolean,
    ) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.activeNotifications.forEach {
            if (condition(it)) {
                Log.d(TAG, "Cancel notification with tag: ${it.tag} and id: ${it.id}")
                notificationManager.cancel(it.tag, it.id)
            }
        }
    }

    @JvmStatic
    fun tryProcessPush(
        context: Context,
        data: Map<String, String>,
    ): Boolean {
        // Returning false lets the caller treat the message as an ordinary push.
        if (!isRemovePush(data)) return false

        // An unparseable remove push also returns false, the same result as a non-remove push.
        val removePushData = parseData(data) ?: return false

        Log.i(TAG, "process remove push")
        when (removePushData) {
            is RemovePushData.SimpleNotification -> {
                Log.d(
                    TAG,
                    "try remove simple notification ${removePushData.campaign}, ids: ${removePushData.notificationIds}",
                )
                removeNotifications(context) {
                    val extras = it.notification.extras

                    // Notifications missing a campaign or id in their extras are never cancelled.
                    val campaign = extras.getString(CAMPAIGN_KEY) ?: return@removeNotifications false
                    val notificationId =
                        extras.getString(NOTIFICATION_ID_KEY) ?: return@removeNotifications false

                    campaign == removePushData.campaign &&
                        removePushData.notificationIds.contains(notificationId)
                }
            }
            is RemovePushData.ChatNotification -> {
                Log.d(
                    TAG,
                    "try remove chat notification ${removePushData.campaign}" +
                        ", chatId: ${removePushData.chatId}, messageId: ${removePushData.messageId}",
                )
                removeNotifications(context) {
                    val extras = it.notification.extras

                    val campaign = extras.getString(CAMPAIGN_KEY) ?: return@removeNotifications false
                    val chatId = extras.getString(CHAT_ID_KEY) ?: return@removeNotifications false
                    val messageIdStr = extras.getString(MESSAGE_ID_KEY) ?: return@removeNotifications false
                    // A stored message id that is not a number makes the notification a non-match
                    // instead of throwing.
                    val messageId = messageIdStr.toIntOrNull() ?: return@removeNotifications false

                    // Cancels all messages up to and including the given one: a push with
                    // messageId 42 removes chat notifications 40 and 42 but keeps 43.
                    campaign == removePushData.campaign &&
                        chatId == removePushData.chatId &&
                        messageId <= removePushData.messageId
                }
            }

            is RemovePushData.StickerNotification -> {
                Log.d(
                    TAG,
                    "try remove sticker notification ${removePushData.campaign}" +
                        ", publicUserId: ${removePushData.publicUserId}" +
                        ", stickerOffset: ${removePushData.stickerOffset}",
                )

                removeNotifications(context) {
                    val extras = it.notification.extras

                    val campaign = extras.getString(CAMPAIGN_KEY) ?: return@removeNotifications false
                    val publicUserId = extras.getString(PUBLIC_USER_ID_KEY) ?: return@removeNotifications false
                    val offsetStr = extras.getString(STICKER_OFFSET_KEY) ?: return@removeNotifications false
                    // As with chat messages, a non-numeric stored offset is skipped.
                    val offset = offsetStr.toIntOrNull() ?: return@removeNotifications false

                    // A push with stickerOffset 5 removes this user's sticker notifications at
                    // offsets 3 and 5 but keeps 6.
                    campaign == removePushData.campaign &&
                        publicUserId == removePushData.publicUserId &&
                        offset <= removePushData.stickerOffset
                }
            }
        }

        // True only means the push was a valid remove push; it is returned even when no
        // notification matched.
        return true
    }
}
