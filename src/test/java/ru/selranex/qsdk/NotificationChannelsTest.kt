package ru.selranex.qsdk

import android.app.NotificationManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotificationChannelsTest {
    @Test fun channelsAndGroupsAreCreatedOncePerProcess() {
        val app = RuntimeEnvironment.getApplication()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // once per process: this sandbox's process may already have run it for an earlier test
        NotificationChannels::class.java.getDeclaredField("sIsInitialized").apply { isAccessible = true }.setBoolean(null, false)
        NotificationChannels.initialize(app)

        // Two groups are made.
        assertEquals(setOf("notificationGroup", "pushNotificationsGroup"), nm.notificationChannelGroups.map { it.id }.toSet())
        val channels = nm.notificationChannels.associateBy { it.id }
        assertEquals(setOf("updateProgressNotificationChannel", "cityInstalledNotificationChannel",
            "appBackgroundNavigationChannel", "appBackgroundNavigationChannelPopup", "appBackgroundNavigationChannelWearable",
            "appFunctioningNotificationChannel", "mediaUploadNotificationsChannel", "friendsNotificationChannel",
            "geofenceNotificationsChannel", "bumpNotificationsChannel", "messengerNotificationsChannel",
            "meetsNotificationsChannel", "travelNotificationsChannel", "pushNotificationsChannel"), channels.keys)
        val messenger = channels.getValue("messengerNotificationsChannel")
        assertEquals(NotificationManager.IMPORTANCE_HIGH, messenger.importance)
        assertEquals("pushNotificationsGroup", messenger.group)
        assertEquals("Updates", channels.getValue("updateProgressNotificationChannel").name)

        // Fourteen channels exist; after deleting one, a second initialize in the same process
        // recreates nothing, leaving 13.
        nm.deleteNotificationChannel("pushNotificationsChannel")
        NotificationChannels.initialize(app)
        assertEquals(13, nm.notificationChannels.size)
    }
}
