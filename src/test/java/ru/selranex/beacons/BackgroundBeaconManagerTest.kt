/*
 * Drives the beacon check-in path under Robolectric: a marker file turns check-in on, the manager
 * subscribes, and its AltBeacon region and ranging callbacks each append one JSON line holding a
 * checkIn object to the event file, which the test reads back. The steps must run in this order,
 * because the final count covers every line written since the event file was deleted at the start.
 * The test also shows that unsubscribing without location permissions leaves the callbacks
 * writing, and that the receiver for the Nearby subscription is declared in the manifest.
 */
package ru.selranex.beacons

import android.Manifest
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.UUID

/** Beacon check-in writes AltBeacon region events to the event file while subscribed. */
@RunWith(RobolectricTestRunner::class)
class BackgroundBeaconManagerTest {
    @Test fun regionEventsAreStoredUntilUnsubscribed() {
        val app = RuntimeEnvironment.getApplication()
        val marker = File(FilePaths.checkinEnableMarkerPath(app))
        val events = File(FilePaths.beaconEventFilePath(app))
        // Deleting both files first makes the check-in state depend only on the marker, and leaves
        // the event file holding only the lines this test writes.
        marker.delete(); events.delete()
        assertFalse(BackgroundBeaconManager.isCheckInEnable(app))
        // Check-in follows whether the marker file exists, so an empty file is enough to turn it
        // on.
        marker.createNewFile()
        assertTrue(BackgroundBeaconManager.isCheckInEnable(app))
        assertTrue(BeaconRegistry.getBeaconUuidList(app).isEmpty())   // no UUIDs in the config defaults

        val manager = BackgroundBeaconManager(app)
        manager.subscribeBackground(app)
        val uuid = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e")
        manager.didEnterRegion(Region("beacon2gis-0", Identifier.fromUuid(uuid), null, null))
        manager.didExitRegion(Region("beacon2gis-0", Identifier.fromUuid(uuid), null, null))
        // Each line of the event file is its own JSON object. The enter and exit callbacks write
        // one line each, in call order, which is why the names read Found, then Lost.
        val lines = events.readLines().map { JSONObject(it).getJSONObject("checkIn") }
        assertEquals(listOf("Found", "Lost"), lines.map { it.getString("eventName") })
        assertEquals(uuid.toString(), lines[0].getString("beaconUUID"))
        // a ranged beacon's major and minor above 32767 are stored as their 16-bit wire values
        manager.didRangeBeaconsInRegion(listOf(Beacon.Builder().setId1(uuid.toString()).setId2("40000").setId3("65535").build()),
            Region("beacon2gis-0", Identifier.fromUuid(uuid), null, null))
        // The ranged beacon writes a third line, so it is read from the end of the file.
        val ranged = JSONObject(events.readLines().last()).getJSONObject("checkIn")
        assertEquals(listOf(40000, 65535), listOf(ranged.getInt("beaconMajor"), ranged.getInt("beaconMinor")))

        // without location permissions the unsubscribe is refused and events keep coming
        manager.unSubscribeBackground(app)
        manager.didEnterRegion(Region("beacon2gis-0", Identifier.fromUuid(uuid), null, null))
        // The lines so far are Found, Lost, the ranged beacon and this last enter, four in all.
        // The fourth shows that the enter after the refused unsubscribe was still written.
        assertEquals(4, events.readLines().size)

        // BeaconBgReceiver is the Nearby subscription's target and is declared
        val receivers = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_RECEIVERS).receivers!!
        assertTrue(receivers.any { it.name == BeaconBgReceiver::class.java.name })
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }
}
