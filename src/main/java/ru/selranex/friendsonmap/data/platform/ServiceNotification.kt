/*
 * Creates and removes the ongoing, low-importance notification for the friends location-sharing
 * service. createNotification makes sure the channel exists, then adds a stop action that sends a
 * "STOP" intent to ForegroundLocationService and a tap intent that opens GrymMobileActivity.
 * clearNotifications removes notifications by tag, and hideNotification removes them by id. All
 * members are stateless companion functions that take a Context.
 */
package ru.selranex.friendsonmap.data.platform

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import ru.selranex.dgismobile.AppResources
import ru.selranex.dgismobile.GrymMobileActivity

class ServiceNotification {
    companion object {
        /**
         * These request codes keep the stop and open-activity PendingIntents apart.
         */
        private const val intentCancelId = 3
        private const val intentActivityId = 2
        /**
         * This id is both the lookup key and the creation key; changing it creates a second
         * channel.
         */
        private const val channelId = "FRIENDS FOREGROUND SERVICE CHANNEL"

        fun clearNotifications(context: Context) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Only notifications with the "FriendsNotification" tag are cancelled; others posted
            // by the app stay.
            val notifications = manager.activeNotifications
            for (notification in notifications) {
                if (notification.tag == "FriendsNotification") {
                    // A tagged notification is matched by its tag and id together, so both are
                    // passed.
                    manager.cancel(notification.tag, notification.id)
                }
            }
        }

        fun createChannel(context: Context) {
            // Notification channels exist only from API 26; on older systems the builder ignores
            // the channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = manager.getNotificationChannel(channelId)
                // The channel is created only when missing, so settings the user changed on an
                // existing channel are kept.
                if (channel == null) {
                    val channel = NotificationChannel(
                        channelId,
                        context.resources.getString(AppResources.string.friends_share_location_channel),
                        NotificationManager.IMPORTANCE_LOW
                    )
                    channel.description =
                        context.resources.getString(AppResources.string.friends_share_location_channel_description)
                    // Vibration, sound, lights and bubbles are all turned off so periodic updates
                    // stay silent.
                    channel.enableVibration(false)
                    channel.setSound(null, null)
                    channel.enableLights(false)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        channel.setAllowBubbles(false)
                    }
                    manager.createNotificationChannel(channel)
                }
            }
        }

        fun createNotification(context: Context): Notification {
            // On API 26 and above, the channel must exist before a notification that uses it is
            // posted.
            createChannel(context)
            val builder = NotificationCompat.Builder(context, channelId)

            val actionIntent = Intent(context, ForegroundLocationService::class.java)
            actionIntent.run {
                // The service tells this stop request apart from other starts by the "STOP"
                // action.
                action = "STOP"
                `package` = context.packageName
            }
            val actionPendingIntent = PendingIntent.getService(
                context,
                intentCancelId,
                actionIntent,
                PendingIntent.FLAG_MUTABLE
            )
            val actionBuilder = NotificationCompat.Action.Builder(
                AppResources.drawable.icon_notification,
                context.getString(AppResources.string.friends_share_location_notification_button),
                actionPendingIntent
            )
            val finalAction = actionBuilder.build()

            val startActivityIntent = Intent(context, GrymMobileActivity::class.java)
            startActivityIntent.`package` = context.packageName
            val startActivityPendingIntent = PendingIntent.getActivity(
                context,
                intentActivityId, startActivityIntent, PendingIntent.FLAG_IMMUTABLE
            )

            val notification = builder
                .setContentTitle(
                    context.resources.getString(AppResources.string.friends_share_location_notification_title)
                )
                .setSmallIcon(AppResources.drawable.icon_notification)
                .setContentIntent(startActivityPendingIntent)
                .addAction(finalAction)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setColor(ContextCompat.getColor(context, AppResources.color.notification_color))
                .setOngoing(true)
                .build()
            return notification
        }

        fun hideNotification(context: Context, notificationId: Int) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Cancelling by id alone matches only notifications posted without a tag; tagged ones
            // need clearNotifications.
            manager.cancel(notificationId)
        }
    }

}
