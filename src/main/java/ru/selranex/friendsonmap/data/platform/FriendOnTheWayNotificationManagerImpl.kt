/*
 * Posts, updates and cancels one system notification per tracked friend, using the hash of the
 * friend id as the notification id. showFriendNotification builds layouts for the friend's state
 * through getNotificationLayout, attaches the open and stop-tracking actions, posts the
 * notification and records it in latestNotifications. For a friend still on the way with no cached
 * avatar, a coroutine loads the avatar and reposts only if that exact notification is still the
 * latest and still shown. Each notification carries the friend id and its first-posted timestamp
 * in its extras, which oldestFriendNotification reads back to pick the earliest friend.
 */
package ru.selranex.friendsonmap.data.platform

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import ru.selranex.dgismobile.R
import ru.selranex.friendsonmap.domain.entity.FriendState
import ru.selranex.friendsonmap.domain.entity.FriendsEtaData
import ru.selranex.friendsonmap.domain.repository.IFriendAvatarRepo
import ru.selranex.friendsonmap.domain.repository.IFriendOnTheWayNotificationManager

class FriendOnTheWayNotificationManagerImpl(
    private val context: Context,
    private val friendsAvatarRepo: IFriendAvatarRepo,
) : IFriendOnTheWayNotificationManager {

    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Holds the last notification object posted for each friend id. The avatar coroutine checks it
     * by identity, so a slow load for an older state cannot overwrite a newer one. It is written
     * by show calls and read from a coroutine on the main dispatcher.
     */
    private val latestNotifications = ConcurrentHashMap<String, Notification>()

    override fun showFriendNotification(etaData: FriendsEtaData) {
        // Must run before posting on API 26+, because a notification on a missing channel is not
        // shown. Calling it every time costs little, since createChannel returns early once the
        // channel exists.
        createChannel(context)

        val url = "dgis://2gis.ru/user/${etaData.friendId}"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // Every friend shares request code intentActivityId, but the data URI differs per friend.
        // PendingIntent matching compares intent data, so each friend still gets a separate
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(context, intentActivityId, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val stopTrackingIntent = Intent(context, FriendNotificationActionReceiver::class.java).apply {
            action = "ru.selranex.friendsonmap.ACTION_STOP_TRACKING"
            putExtra("friend_id", etaData.friendId)
            putExtra("friend_status", etaData.state.name)
        }

        // Matching ignores extras, so the friend id hash is used as the request code to keep one
        // broadcast per friend. FLAG_UPDATE_CURRENT refreshes friend_status to the state in the
        // latest call.
        val stopTrackingPendingIntent = PendingIntent.getBroadcast(
            context,
            etaData.friendId.hashCode(),
            stopTrackingIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val cachedAvatar = friendsAvatarRepo.getCachedAvatar(etaData.avatarUrl)
        // Decides below whether a background avatar load is started; a cache hit is already drawn
        // into the layouts.
        val hasCachedAvatar = cachedAvatar != null

        // For ON_THE_WAY both views are ProgressRemoteViews; for the other states they are plain
        // RemoteViews with fixed images.
        val (smallLayout, bigLayout) = getNotificationLayout(context, etaData, cachedAvatar)

        // Add app logo and name to the expanded notification
        bigLayout.setTextViewCompoundDrawables(R.id.app_name, R.drawable.icon_notification, 0, 0, 0)
        bigLayout.setTextViewText(R.id.app_name, context.getString(R.string.app_name_dgismobile))
        bigLayout.setTextViewText(R.id.action1, context.getString(R.string.friend_on_the_way_open_app))
        bigLayout.setTextViewText(R.id.action2, context.getString(R.string.friend_on_the_way_dismiss_notification))
        // The first action reuses the content intent, and the second sends ACTION_STOP_TRACKING to
        // FriendNotificationActionReceiver.
        bigLayout.setOnClickPendingIntent(R.id.action1, pendingIntent)
        bigLayout.setOnClickPendingIntent(R.id.action2, stopTrackingPendingIntent)

        // An ON_THE_WAY notification is ongoing and not auto-cancelled, so the user cannot swipe
        // it away while tracking runs. The finished states cancel themselves when tapped. The
        // group uses the channel id string, which isFriendNotification relies on below API 26.
        val builder = NotificationCompat.Builder(context, friendOnTheWayChannelId)
            .setSmallIcon(R.drawable.icon_notification)
            .setCustomContentView(smallLayout)
            .setCustomBigContentView(bigLayout)
            .setContentIntent(pendingIntent)
            .setAutoCancel(etaData.state != FriendState.ON_THE_WAY)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(etaData.state == FriendState.ON_THE_WAY)
            .setGroup(friendOnTheWayChannelId)

        // The timeout is 5 * 60 * 1000 = 300000 ms. Below API 26 no timeout is set, so a finished
        // notification stays until it is tapped or cancelled.
        if (etaData.state != FriendState.ON_THE_WAY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+, if notification is not in progress - notification will be deleted after 5 min
            builder.setTimeoutAfter(5 * 60 * 1000L)
        }

        // Get existing timestamp or use current time for new notifications
        val existingTimestamp = getNotificationTimestamp(etaData.friendId)
        // Reusing the stored value keeps a friend's place in the oldest-first order across
        // updates. For example, a friend first posted at T and updated at T+60000 still carries T.
        val timestamp = existingTimestamp ?: System.currentTimeMillis()

        val notification = builder.build()
        // Store the friend id and the timestamp in the notification extras
        notification.extras?.putString(friendIdKey, etaData.friendId)
        // The extras are written after build and before notify, so they travel with the posted
        // notification.
        notification.extras?.putLong(timestampKey, timestamp)

        // Recorded before posting so that the avatar coroutine can tell whether a later call has
        // replaced this object.
        latestNotifications[etaData.friendId] = notification
        // The same id is used for hide, the active check and the timestamp lookup, so a repost
        // replaces the friend's notification in place.
        notificationManager.notify(etaData.friendId.hashCode(), notification)

        // Only try to load avatar if we don't have it cached and if the friend is still on the way
        if (etaData.state == FriendState.ON_THE_WAY && !hasCachedAvatar) {
            // This coroutine is not tied to any lifecycle; if the notification is replaced or
            // cancelled before the avatar arrives, the repost is skipped.
            CoroutineScope(Dispatchers.Main).launch {
                val loadedAvatar = friendsAvatarRepo.getFriendAvatar(etaData.avatarUrl)
                if (loadedAvatar != null) {
                    // The casts hold because this branch runs only for ON_THE_WAY, where
                    // getNotificationLayout returns the ProgressRemoteViews from
                    // createInProgressLayout.
                    updateNotificationWithAvatar(
                        loadedAvatar,
                        smallLayout as ProgressRemoteViews,
                        bigLayout as ProgressRemoteViews,
                        notification,
                        etaData.friendId,
                    )
                }
            }
        }
    }

    override fun hideFriendNotification(friendId: String) {
        // The latestNotifications entry stays behind. The active check in
        // updateNotificationWithAvatar still stops a late avatar from reposting.
        notificationManager.cancel(friendId.hashCode())
    }

    override fun isFriendNotificationActive(friendId: String): Boolean {
        val notifications = notificationManager.activeNotifications
        // Matches by notification id alone, among the notifications this app currently shows.
        return notifications.any { it.id == friendId.hashCode() }
    }

    /**
     * Builds views for the finished states, with no avatar or progress. Both views show the status
     * as the title and a fixed subtitle string. The collapsed view uses its own layout with the
     * mini image, while the expanded view reuses the in-progress expanded layout with the splash
     * image.
     */
    private fun createFinishedLayout(
        context: Context,
        etaData: FriendsEtaData,
        imageMiniResId: Int,
        imageSplashResId: Int,
        subtitleResId: Int,
    ): Pair<RemoteViews, RemoteViews> {
        // Collapsed layout
        val smallLayout = RemoteViews(context.packageName, R.layout.finished_notification_collapsed).apply {
            setTextViewText(R.id.notification_title, etaData.status)
            setTextViewText(R.id.notification_subtitle, context.getString(subtitleResId))
            setImageViewResource(R.id.notification_image, imageMiniResId)
        }
        // Expanded layout
        val bigLayout = RemoteViews(context.packageName, R.layout.friend_on_the_way_notification_expanded).apply {
            setTextViewText(R.id.notification_title, etaData.status)
            setTextViewText(R.id.notification_subtitle, context.getString(subtitleResId))
            setImageViewResource(R.id.notification_image, imageSplashResId)
        }

        return Pair(smallLayout, bigLayout)
    }

    private fun createInProgressLayout(context: Context, etaData: FriendsEtaData, friendAvatar: Bitmap?): Pair<RemoteViews, RemoteViews> {
        // Falls back to an avatar generated from the initials, so the in-progress views always
        // have an image, even before any download.
        val avatar = friendAvatar ?: friendsAvatarRepo.getGeneratedAvatar(etaData.initials)

        val smallLayout = ProgressRemoteViews(context, R.layout.friend_on_the_way_notification_collapsed).apply {
            setTitle(etaData.status)
            setSubtitle(etaData.eta)
            setProgress(etaData.progress)
            setFriendAvatar(avatar)
        }

        val bigLayout = ProgressRemoteViews(context, R.layout.friend_on_the_way_notification_expanded).apply {
            setTitle(etaData.status)
            setSubtitle(etaData.eta)
            setProgress(etaData.progress)
            setFriendAvatar(avatar)
        }

        return Pair(smallLayout, bigLayout)
    }

    /**
     * Returns null when the friend has no shown notification, which makes showFriendNotification
     * take the current time.
     */
    private fun getNotificationTimestamp(friendId: String): Long? {
        val notifications = notificationManager.activeNotifications
        return notifications
            .firstOrNull { it.id == friendId.hashCode() }
            ?.notification
            ?.extras
            ?.getLong(timestampKey)
    }

    /**
     * This when is used as an expression without else, so it must cover every FriendState value.
     */
    private fun getNotificationLayout(context: Context, etaData: FriendsEtaData, friendAvatar: Bitmap?): Pair<RemoteViews, RemoteViews> = when (etaData.state) {
        FriendState.ON_THE_WAY -> {
            createInProgressLayout(context, etaData, friendAvatar)
        }

        FriendState.NEAR -> {
            createFinishedLayout(
                context,
                etaData,
                R.drawable.friend_on_the_way_heart,
                R.drawable.friend_on_the_way_heart_splash,
                R.string.friend_on_the_way_state2,
            )
        }

        FriendState.CANCELED -> {
            createFinishedLayout(
                context,
                etaData,
                R.drawable.friend_on_the_way_hand,
                R.drawable.friend_on_the_way_hand_splash,
                R.string.friend_on_the_way_state3,
            )
        }

        FriendState.LEFT_LOCATION -> {
            createFinishedLayout(
                context,
                etaData,
                R.drawable.friend_on_the_way_eyes,
                R.drawable.friend_on_the_way_eyes_splash,
                R.string.friend_on_the_way_state4,
            )
        }
    }

    private fun updateNotificationWithAvatar(
        avatar: Bitmap,
        smallLayout: ProgressRemoteViews,
        bigLayout: ProgressRemoteViews,
        notification: Notification,
        friendId: String,
    ) {
        // Skips the repost when a newer show call has replaced the entry or the notification was
        // cancelled meanwhile, so a late avatar never brings back a dismissed or outdated
        // notification.
        if (latestNotifications[friendId] !== notification || !isFriendNotificationActive(friendId)) return
        // These are the same view instances that were handed to the builder in
        // showFriendNotification, and reposting the stored notification relies on that.
        smallLayout.setFriendAvatar(avatar)
        bigLayout.setFriendAvatar(avatar)

        // Re-post the same notification object with the updated layouts
        notificationManager.notify(friendId.hashCode(), notification)
    }

    /**
     * Counting relies on channelId on API 26+ and on the notification group below it.
     */
    override val activeNotificationCount: Int get() {
        // Counts only notifications that isFriendNotification accepts, ignoring the app's other
        // notifications.
        return notificationManager.activeNotifications.count {
            isFriendNotification(it.notification)
        }
    }

    private fun isFriendNotification(notification: Notification): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both the channel id and the group are set to the same constant in
            // showFriendNotification.
            notification.channelId == friendOnTheWayChannelId
        } else {
            notification.group == friendOnTheWayChannelId
        }

    override val oldestFriendNotification: String? get() {
        val notifications = notificationManager.activeNotifications
        return notifications
            .filter { isFriendNotification(it.notification) } // Filter out non-friend notifications
            .minByOrNull { it.notification.extras?.getLong(timestampKey) ?: Long.MAX_VALUE }
            ?.notification
            ?.extras
            ?.getString(friendIdKey)
    }

    companion object {
        private const val TAG = "Grym/FriendsOnMap/FriendOnTheWayNotificationManagerImpl"
        private const val intentActivityId = 2
        private const val friendOnTheWayChannelId = "FRIEND ON THE WAY SERVICE CHANNEL"
        private const val friendIdKey = "friendId"
        private const val timestampKey = "timestamp"

        fun createChannel(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The existence check makes repeated calls do nothing once the channel is
                // registered.
                if (notificationManager.getNotificationChannel(friendOnTheWayChannelId) == null) {
                    val name = context.getString(R.string.friend_on_the_way_channel)
                    // Low importance with no lights, vibration or sound, so frequent ETA updates
                    // arrive silently.
                    val importance = NotificationManager.IMPORTANCE_LOW
                    val mChannel = NotificationChannel(friendOnTheWayChannelId, name, importance).apply {
                        description = context.getString(R.string.friend_on_the_way_channel_description)
                        enableLights(false)
                        enableVibration(false)
                        setSound(null, null)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            setAllowBubbles(false)
                        }
                    }
                    notificationManager.createNotificationChannel(mChannel)
                }
            }
        }

        fun clearNotifications(context: Context) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Only API 26+ has channel ids to filter on, so below that nothing is cancelled here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Only cancel notifications of the friend on the way channel
                notificationManager.activeNotifications
                    .filter { it.notification.channelId == friendOnTheWayChannelId }
                    .forEach { notificationManager.cancel(it.id) }
            }
        }
    }
}
