/*
 * Handles the broadcast sent by a friend notification's action. For ACTION_STOP_TRACKING it reads
 * the friend id and status extras and asks ProcessFriendOnTheWayPushUsecase to dismiss that
 * friend's notification. Other actions are ignored, and the use case is resolved lazily from Koin
 * on first use.
 */
package ru.selranex.friendsonmap.data.platform

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.koin.java.KoinJavaComponent
import ru.selranex.friendsonmap.domain.usecase.ProcessFriendOnTheWayPushUsecase

class FriendNotificationActionReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_STOP_TRACKING = "ru.selranex.friendsonmap.ACTION_STOP_TRACKING"
        const val EXTRA_FRIEND_ID = "friend_id"
        const val EXTRA_FRIEND_STATUS = "friend_status"
    }

    private val processFriendOnTheWayPushUsecase: ProcessFriendOnTheWayPushUsecase by KoinJavaComponent.inject(ProcessFriendOnTheWayPushUsecase::class.java)

    override fun onReceive(context: Context, intent: Intent) {
        val friendId = intent.getStringExtra(EXTRA_FRIEND_ID)
        val friendStatus = intent.getStringExtra(EXTRA_FRIEND_STATUS)

        when (intent.action) {
            ACTION_STOP_TRACKING -> {
                stopTracking(friendId, friendStatus)
            }
        }
    }

    private fun stopTracking(friendId: String?, friendState: String?) {
        // Without a friend id nothing is dismissed; a null status is passed through unchanged.
        friendId?.let {
            processFriendOnTheWayPushUsecase.dismissFriendNotification(it, friendState)
        }
    }
}
