package ru.selranex.friendsonmap

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.selranex.dgismobile.R
import ru.selranex.friendsonmap.data.platform.FriendNotificationActionReceiver
import ru.selranex.friendsonmap.domain.usecase.ProcessFriendOnTheWayPushUsecase

/** The friend-on-the-way notification and its stop action. */
@RunWith(RobolectricTestRunner::class)
class FriendOnTheWayTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before fun setUp() {
        LocalCasino.reset()
        enableFriendsOnMap(app)
    }

    /**
     * Only the friend id, avatar URL and ETA vary between calls.
     */
    private fun payload(friend: String, state: Int, avatarUrl: String = "", eta: String = "5 min") =
        """{"timestamp":1,"state":$state,"status":"Anna is coming","friend":{"id":"$friend","initials":"$friend","avatarUrl":"$avatarUrl"},"progress":{"eta":"$eta","position":0.45}}"""

    @Test fun onTheWayShowsNotificationWithAvatarAndStopActionDismisses() {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val density = app.resources.displayMetrics.density
        // The avatar is requested at 32 dp in pixels. At density 2 that is 64, so the file served
        // is /avatar_64x64.png.
        val size = (32 * density).toInt()
        LocalCasino.files["/avatar_${size}x$size.png"] = png
        val avatarUrl = "${LocalCasino.url}/avatar.png"

        val useCase = GlobalContext.get().get<ProcessFriendOnTheWayPushUsecase>()
        useCase.processPush(payload("f1", 1, avatarUrl))
        // The notification id is the friend id's hashCode.
        val shown = shadowOf(manager).getNotification("f1".hashCode())
        assertNotNull(shown.contentView)
        assertNotNull(shown.bigContentView)
        assertEquals("FRIEND ON THE WAY SERVICE CHANNEL", shown.channelId)

        // the avatar is fetched from the friend's URL and cached
        assertTrue(waitFor { shadowOf(Looper.getMainLooper()).idle(); File(app.cacheDir, avatarUrl.hashCode().toString()).exists() })
        assertTrue(LocalCasino.requests.any { it.path == "/avatar_${size}x$size.png" })

        // a new ETA for the friend updates the notification shown, with the cached avatar
        useCase.processPush(payload("f1", 1, avatarUrl, eta = "9 min"))
        shadowOf(Looper.getMainLooper()).idle()
        // Inflates the RemoteViews into a throwaway parent, so the shown text can be read.
        val updated = shadowOf(manager).getNotification("f1".hashCode()).contentView.apply(app, FrameLayout(app))
        assertEquals("9 min", updated.findViewById<TextView>(R.id.notification_subtitle)!!.text.toString())

        // the stop action: the notification goes and the next on-the-way push for the friend is held back
        app.sendBroadcast(Intent(app, FriendNotificationActionReceiver::class.java)
            .setAction(FriendNotificationActionReceiver.ACTION_STOP_TRACKING)
            .putExtra("friend_id", "f1").putExtra("friend_status", "ON_THE_WAY"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, shadowOf(manager).size())
        useCase.processPush(payload("f1", 1))
        assertEquals(0, shadowOf(manager).size())
    }

    @Test fun atMostFiveFriendsAndFeatureOffShowsNothing() {
        val useCase = GlobalContext.get().get<ProcessFriendOnTheWayPushUsecase>()
        // Six friends are pushed, but only five notifications are shown.
        for (i in 1..6) useCase.processPush(payload("f$i", 1, "${LocalCasino.url}/avatar$i.png"))
        assertEquals(5, shadowOf(manager).size())
        // A payload with an unknown state and no friend leaves the count unchanged.
        useCase.processPush("""{"state":9}""")
        assertEquals(5, shadowOf(manager).size())

        enableFriendsOnMap(app, enabled = false)
        // The tray is cleared first, so zero means nothing was posted while the feature is off.
        manager.cancelAll()
        useCase.processPush(payload("f7", 2))
        assertEquals(0, shadowOf(manager).size())
    }
}
