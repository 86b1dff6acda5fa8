/*
 * Runs the car app end to end under Robolectric, with the test playing two parts. Host implements
 * the car host's binder interfaces and records what the app calls on it. The NavigationService
 * methods the core would call are invoked directly, and NativeJournal records the calls the app
 * makes back into the core. connect follows the order a host needs: bind CarService, install a
 * signed host package, complete the handshake, create the app, bind the NavigationService the
 * session started, then start and resume. Each test then drives one area: templates and the map
 * surface, host refusal, the screen stack, location permissions, notifications, network changes,
 * and the car connection as the phone app sees it.
 */
package ru.selranex.car

import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Rect
import android.media.ImageReader
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import androidx.car.app.CarAppService
import androidx.car.app.CarToast
import androidx.car.app.HandshakeInfo
import androidx.car.app.IAppHost
import androidx.car.app.ICarApp
import androidx.car.app.ICarHost
import androidx.car.app.IOnDoneCallback
import androidx.car.app.ISurfaceCallback
import androidx.car.app.IStartCarApp
import androidx.car.app.ScreenManager
import androidx.car.app.SurfaceContainer
import androidx.car.app.connection.CarConnection
import androidx.car.app.model.Alert
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.SearchTemplate
import androidx.car.app.model.Template
import androidx.car.app.navigation.INavigationHost
import androidx.car.app.navigation.model.MapTemplate
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.PlaceListNavigationTemplate
import androidx.car.app.navigation.model.RoutePreviewNavigationTemplate
import androidx.car.app.navigation.model.Trip
import androidx.car.app.notification.CarAppExtender
import androidx.car.app.serialization.Bundleable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder
import ru.selranex.car.permissions.PermissionActivity
import ru.selranex.dgismobile.GrymMobileActivity
import v4android.NativeJournal

/** The car screen, with the test as the car host (Android Auto) and as the core. */
@RunWith(RobolectricTestRunner::class)
class CarScreenTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The car host as the Car App Library's binder protocol meets it. */
    class Host : ICarHost.Stub() {
        // Each host callback the tests care about appends a short text here in call order, so a
        // test can compare the whole sequence at once.
        val calls = mutableListOf<String>()
        // Set when the app registers its surface callback. Tests use it to hand the app a surface
        // and a visible area.
        var surface: ISurfaceCallback? = null
        var alert: Alert? = null
        var trip: Trip? = null
        val started = mutableListOf<Intent>()
        val failures = mutableListOf<String>()
        // Passed as the done callback of every binder call. Only failures are kept, which is how
        // the refusal test counts rejected handshakes.
        val done = object : IOnDoneCallback.Stub() {
            override fun onSuccess(response: Bundleable?) {}
            override fun onFailure(response: Bundleable?) { failures += response!!.get().toString() }
        }
        private val appHost = object : IAppHost.Stub() {
            override fun invalidate() {}
            override fun showToast(text: CharSequence, duration: Int) { calls += "toast $text $duration" }
            override fun setSurfaceCallback(callback: ISurfaceCallback?) { surface = callback }
            override fun sendLocation(location: android.location.Location?) {}
            override fun showAlert(alert: Bundleable) { this@Host.alert = alert.get() as Alert }
            override fun dismissAlert(alertId: Int) {}
            override fun openMicrophone(request: Bundleable?): Bundleable? = null
        }
        private val navigationHost = object : INavigationHost.Stub() {
            override fun navigationStarted() { calls += "navigationStarted" }
            override fun navigationEnded() { calls += "navigationEnded" }
            override fun updateTrip(trip: Bundleable) { this@Host.trip = trip.get() as Trip }
        }
        override fun startCarApp(intent: Intent) { started += intent }
        // The app asks for sub-hosts by type. Only app and navigation are served, and any other
        // type gets null.
        override fun getHost(type: String): IBinder? = when (type) {
            "app" -> appHost
            "navigation" -> navigationHost
            else -> null
        }
        override fun finish() { calls += "finish" }
    }

    /**
     * Bundles what connect returns. screens and template are read fresh on each access, so they
     * always follow the current top screen.
     */
    class Car(val service: CarService, val binder: ICarApp, val host: Host, val navigation: NavigationService) {
        /**
         * currentSession stays null until a handshake succeeds, so this throws if it is used after
         * a refused host.
         */
        val screens: ScreenManager get() = service.currentSession!!.carContext.getCarService(ScreenManager::class.java)
        val template: Template get() = screens.top.onGetTemplate()
    }

    /**
     * Runs the tasks queued on the main looper. Screen and host work is posted there, so tests
     * call this before asserting on what it changes.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The car host's package as the system knows it: signed, with its own uid, which calls in, and the template renderer permission. */
    private fun installHost(name: String = "com.google.android.projection.gearhead", permission: Boolean = true) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("0102"))) }
            applicationInfo = ApplicationInfo().apply { packageName = name; uid = 10777 }
            requestedPermissions = arrayOf("android.car.permission.TEMPLATE_RENDERER")
            // The template renderer permission is always requested. The flag only decides whether
            // it is marked granted.
            requestedPermissionsFlags = intArrayOf(if (permission) PackageInfo.REQUESTED_PERMISSION_GRANTED else 0)
        })
        // Binder calls that follow appear to come from this uid, which matches the uid given to
        // the installed host package above.
        ShadowBinder.setCallingUid(10777)
    }

    /**
     * The host binds CarService, completes the handshake at [apiLevel] and creates, starts and
     * resumes the app; the session's NavigationService is bound as the system would bind it.
     */
    private fun connect(apiLevel: Int = 7): Car {
        val host = Host()
        val intent = Intent(CarAppService.SERVICE_INTERFACE).setClass(app, CarService::class.java)
        // The service is created directly and bound by calling onBind, so the test holds the
        // ICarApp binder the host would receive.
        val service = Robolectric.buildService(CarService::class.java, intent).create().get()
        val binder = ICarApp.Stub.asInterface(service.onBind(intent))
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)   // as a device does
        // The host package is installed before the handshake, because the refusal test shows that
        // the package's permission decides whether a host is accepted.
        installHost()
        binder.onHandshakeCompleted(Bundleable.create(HandshakeInfo("com.google.android.projection.gearhead", apiLevel)), host.done)
        binder.onAppCreate(host, Intent(), app.resources.configuration, host.done)
        // Letting the looper run lets the session's startup finish, and that startup starts
        // NavigationService.
        idle()

        // CarSession started NavigationService; its binding loads the core and runs carMain, which
        // the stand-in returns from at once: with no car service yet the service only stops itself.
        val started = shadowOf(app).nextStartedService
        assertEquals(NavigationService::class.java.name, started.component!!.className)
        // GoodIntent is the extra the app's own service starts carry.
        assertTrue(started.getBooleanExtra("GoodIntent", false))
        val controller = Robolectric.buildService(NavigationService::class.java, started).create()
        val navigation = controller.get()
        // Registers this service instance's binder, so that the app's bindService call connects to
        // it instead of to a new instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, NavigationService::class.java), navigation.onBind(started))
        // carMain runs off the main thread. The loop polls up to 200 times, 10 ms apart, about two
        // seconds in all, until the service has stopped itself.
        for (i in 0 until 200) { idle(); if (shadowOf(navigation).isStoppedBySelf) break; Thread.sleep(10) }
        assertTrue(shadowOf(navigation).isStoppedBySelf)

        // Start and resume come only after the service check, completing the lifecycle a host
        // drives after creation.
        binder.onAppStart(host.done)
        binder.onAppResume(host.done)
        idle()
        return Car(service, binder, host, navigation)
    }

    /**
     * Replaces the list ActivityManager reports as running. The receivers under test act only when
     * the named service is in the list, and calling this with no arguments empties it.
     */
    private fun setRunningServices(vararg services: Class<*>) {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setServices(services.map { ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, it) } })
    }

    @Test fun carHostSessionShowsTemplatesAndSurface() {
        val car = connect()
        // No binder call so far, including the handshake, has reported a failure.
        assertEquals(listOf<String>(), car.host.failures)
        // the splash screen while the core starts
        assertTrue((car.template as PlaceListNavigationTemplate).isLoading)

        // each screen kind the template factory builds, pushed as the core pushes it
        val screens = mapOf(
            "PlaceListNavigation" to PlaceListNavigationTemplate::class.java,
            "RoutePreviewNavigation" to RoutePreviewNavigationTemplate::class.java,
            "Navigation" to NavigationTemplate::class.java,
            "Search" to SearchTemplate::class.java,
            "SearchResult" to PlaceListNavigationTemplate::class.java,
            "Settings" to MapTemplate::class.java,
            "ObjectInfo" to MapTemplate::class.java,
            "Message" to MessageTemplate::class.java,
            "Rubrics" to GridTemplate::class.java,
            "NoSuchTemplate" to MessageTemplate::class.java)
        // n numbers the markers s0 to s9 in map order, so the tenth entry, NoSuchTemplate, gets
        // s9.
        var n = 0
        for ((name, type) in screens) {
            // Every push carries the same JSON: a loading flag, a title and a one-action strip.
            // Only the screen kind changes.
            car.navigation.screenPush(name, "s${n++}", """{"IsLoading": true, "Title": "$name", "ActionStrip": [{"Name": "Mute", "Title": "Mute"}]}""")
            idle()
            // The screen name is the assertion message, so a failure names the kind that was built
            // wrongly.
            assertEquals(name, type, car.template.javaClass)
        }
        // An unknown kind falls back to a message screen whose title joins the name and the marker
        // with a dot, followed by Factory Error. Here that is NoSuchTemplate.s9.
        assertEquals("NoSuchTemplate.s9 Factory Error", (car.template as MessageTemplate).title.toString())
        // each search result screen shows its own map actions
        ru.selranex.qsdk.BitmapCache.put("Zoom", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        car.navigation.screenPush("SearchResult", "r1", """{"IsLoading": true, "Title": "r1",
            "ActionStrip": [{"Name": "ZoomIn", "Icon": "Zoom"}, {"Name": "ZoomOut", "Icon": "Zoom"}]}""")
        car.navigation.screenPush("SearchResult", "r2", """{"IsLoading": true, "Title": "r2", "ActionStrip": [{"Name": "ZoomIn", "Icon": "Zoom"}]}""")
        idle()
        // r2 is on top and asked for one action, so one action shows even though r1 below it asked
        // for two.
        assertEquals(1, (car.template as PlaceListNavigationTemplate).mapActionStrip!!.actions.size)
        // The crash message replaces whatever is shown with a message screen titled by the first
        // argument.
        car.service.crashMessage("The core stopped", "{}")
        assertEquals("The core stopped", (car.template as MessageTemplate).title.toString())

        // the map surface: the renderer draws what the core hands over
        val reader = ImageReader.newInstance(64, 32, PixelFormat.RGBA_8888, 2)
        // The surface is 64 by 32, the same size as the frame drawn below.
        car.host.surface!!.onSurfaceAvailable(Bundleable.create(SurfaceContainer(reader.surface, 64, 32, 160)), car.host.done)
        car.host.surface!!.onVisibleAreaChanged(Rect(0, 0, 64, 32), car.host.done)
        idle()
        // The frame matches the surface size, and it is filled red so it is not blank.
        car.navigation.drawSurface(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }, 1)
        idle()
        assertEquals(-1, car.navigation.scheduledBitmapIndex)   // the renderer took the frame
    }

    @Test fun unknownHostsAndOnesBelowTheMinimumApiLevelAreRefused() {
        val intent = Intent(CarAppService.SERVICE_INTERFACE).setClass(app, CarService::class.java)
        // Each handshake uses a fresh service. A refusal therefore leaves that service's
        // currentSession null and reports exactly one failure through the done callback.
        fun handshake(name: String, apiLevel: Int): Host {
            val host = Host()
            val service = Robolectric.buildService(CarService::class.java, intent).create().get()
            ICarApp.Stub.asInterface(service.onBind(intent)).onHandshakeCompleted(Bundleable.create(HandshakeInfo(name, apiLevel)), host.done)
            assertNull(service.currentSession)
            return host
        }
        installHost()
        // The host here is known and granted, so API level 3 alone causes the refusal.
        assertEquals(1, handshake("com.google.android.projection.gearhead", 3).failures.size)
        // an app that binds as a car host, with no host permission and not on the library's list
        installHost("com.example.carhost", permission = false)
        assertEquals(1, handshake("com.example.carhost", 7).failures.size)
    }

    @Test fun coreDrivesTheCarScreen() {
        // The journal is cleared first, so the assertions see only the native calls made in this
        // test.
        NativeJournal.clear()
        val car = connect()
        val nav = car.navigation
        // connect bound NavigationService, and that binding called carMain.
        assertTrue(NativeJournal.calls().any { it.startsWith("NavigationService.carMain(") })
        nav.setNativeRunning(true)
        // Once the core is marked running, the service passes the current surface state to it. No
        // surface has been handed over in this test, so the flag is false.
        assertTrue(NativeJournal.calls().contains("NavigationService.carNativeSetSurface(false, 0, 0, 160)"))

        // the first push replaces the splash, then screens stack up and come off
        nav.screenPush("Search", "search", """{"Items": [{"Title": "Cafe", "Id": "1"}]}""")
        nav.screenPush("Message", "msg", """{"Message": "Go?", "Buttons": [{"Title": "Yes", "Id": "yes"}]}""")
        idle()
        // The Search push replaced the splash instead of stacking on it, so two pushes give a
        // stack of two.
        assertEquals(2, car.screens.stackSize)
        (car.template as MessageTemplate).actions[0].onClickDelegate!!.sendClick(object : androidx.car.app.OnDoneCallback {})
        idle()
        // The click passes the screen's marker and the button's id to the core.
        assertTrue(NativeJournal.calls().contains("NavigationService.carClicked(msg, yes, null)"))
        // Invalidate rebuilds the screen that has this marker from new JSON without pushing a new
        // one, so the stack size does not change.
        nav.screenInvalidate("Message", "msg", """{"Message": "Really?"}""")
        idle()
        assertEquals("Really?", (car.template as MessageTemplate).message.toString())
        nav.screenPush("Rubrics", "rubrics", "{}")
        nav.screenPop("msg")     // not the active screen: stays
        idle()
        // Pop acts only on the top screen. msg sits under rubrics, so all three screens stay.
        assertEquals(3, car.screens.stackSize)
        // Pops every screen above search, which leaves search on top.
        nav.screenPopTo("search")
        idle()
        assertTrue(car.template is SearchTemplate)
        nav.screenPush("Settings", "settings", "{}")
        nav.screenPush("Rubrics", "rubrics", "{}")
        // Remove takes settings out from under rubrics, which pop would not do.
        nav.screenRemove("settings")
        idle()
        // screenStack lists the top screen first, so it is reversed to compare in bottom-to-top
        // order.
        assertEquals(listOf("search", "rubrics"), car.screens.screenStack.map { it.marker }.reversed())
        // Pops down to the root, so the stack size becomes one.
        nav.screenPopToRoot("search")
        idle()
        assertEquals(1, car.screens.stackSize)

        // navigation state, trip, toast, alert, dialer
        nav.startNavigation()
        nav.updateTrip("""{"NavigationStarted": true, "CurrentRoad": "Lenina"}""")
        nav.toast("Rerouting", true)
        nav.showAlertOrToast("""{"Title": "Jam", "AcceptButton": {"Id": "ok", "Text": "OK"}, "CloseButton": {"Id": "no", "Text": "No"}}""")
        nav.callNumber("+7123")
        idle()
        // The host calls hold only navigationStarted and the toast, and the toast's true flag
        // becomes LENGTH_LONG. The trip and the alert land in their own fields, and the phone
        // number goes through startCarApp as a tel: URI.
        assertEquals(listOf("navigationStarted", "toast Rerouting ${CarToast.LENGTH_LONG}"), car.host.calls)
        assertEquals("Lenina", car.host.trip!!.currentRoad.toString())
        assertEquals("Jam", car.host.alert!!.title.toString())
        assertEquals(Uri.parse("tel:+7123"), car.host.started.single().data)

        // the notification the core asks for keeps the service in the foreground
        nav.startForeground(mapOf("Title" to "Navigating", "LongText" to "To Lenina"))
        idle()
        val notification = shadowOf(nav).lastForegroundNotification
        assertEquals("Navigating", notification.extras.getString(Notification.EXTRA_TITLE))
        nav.stopForeground()
        idle()
        assertTrue(shadowOf(nav).isForegroundStopped)

        // the STOP extra is ignored while navigating, and stops the car app once it is paused
        val stop = Intent(app, NavigationService::class.java).putExtra(NavigationService.STOP_COMMAND, true)
        // Navigation was started above, so this stop command has no effect yet.
        nav.onStartCommand(stop, 0, 1)
        idle()
        // Ending navigation and pausing the app are what let tryToStopCarApp succeed below.
        nav.stopNavigation()
        car.binder.onAppPause(car.host.done)
        idle()
        // Cleared, so the next started service is the one tryToStopCarApp sends.
        shadowOf(app).clearStartedServices()
        assertTrue(ApplicationProcessControl.tryToStopCarApp(app))
        // Handing that command to the service ends the host session. The host records finish after
        // navigationEnded.
        nav.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
        idle()
        assertEquals(listOf("navigationStarted", "toast Rerouting 1", "navigationEnded", "finish"), car.host.calls)
    }

    @Test fun locationPermissionsReachTheCore() {
        NativeJournal.clear()
        // The service is built without a car connection, so every request below goes through
        // PermissionActivity.
        val nav = Robolectric.buildService(NavigationService::class.java).create().get()
        val location = arrayOf("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION")
        // never asked before: the dialog, though no rationale is to be shown; nothing granted tells the core nothing
        nav.requestLocationPermissions()
        val first = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val firstAsked = shadowOf(first).lastRequestedPermission
        // All three permissions are denied, so the journal stays empty.
        first.onRequestPermissionsResult(firstAsked.requestCode, firstAsked.requestedPermissions, IntArray(3) { PackageManager.PERMISSION_DENIED })
        assertEquals(listOf<String>(), NativeJournal.calls())

        // asked before and "don't ask again" set: the app's settings are shown; leaving for them tells the
        // core nothing, and what the user granted there reaches it on the way back
        nav.requestLocationPermissions()
        val settings = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings.get()).nextStartedActivity.action)
        // Pausing and stopping the activity is the same as leaving it for the settings screen.
        settings.pause().stop()
        assertEquals(listOf<String>(), NativeJournal.calls())
        shadowOf(app).grantPermissions(location[1])
        // Coming back restarts the activity. It reads what is granted now, reports it to the core
        // and finishes.
        settings.restart()
        assertTrue(settings.get().isFinishing)
        // Only fine location was granted in settings, so it is the only permission named.
        assertEquals(listOf("NavigationService.carPermissionsGranted(1, android.permission.ACCESS_FINE_LOCATION)"), NativeJournal.calls())
        // Fine location is taken back, so the next round starts with nothing granted.
        shadowOf(app).denyPermissions(location[1])
        NativeJournal.clear()

        // With a rationale due for every permission, the request goes to the permission dialog
        // again instead of to settings.
        location.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        nav.requestLocationPermissions()
        val request = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(PermissionActivity::class.java, request).setup().get()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(3, asked.requestedPermissions.size)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertTrue(activity.isFinishing)
        // The two granted names are joined with a semicolon in request order. The denied
        // background location is left out.
        assertEquals(listOf("NavigationService.carPermissionsGranted(1, android.permission.ACCESS_COARSE_LOCATION;android.permission.ACCESS_FINE_LOCATION)"),
            NativeJournal.calls())

        // all granted already: the core hears at once
        shadowOf(app).clearNextStartedActivities()
        shadowOf(app).grantPermissions(*location)
        nav.requestLocationPermissions()
        // When every permission is already granted, no activity is started.
        assertNull(shadowOf(app).nextStartedActivity)
        // The journal now holds the earlier report and one new one: two entries.
        assertEquals(2, NativeJournal.calls().size)
    }

    @Test fun carNotificationAndItsButtons() {
        NativeJournal.clear()
        val car = connect()
        car.navigation.setNativeRunning(true)
        ru.selranex.qsdk.BitmapCache.put("AppIcon", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        // Buttons are given as numbered pairs of caption and id. ImageKey names the icon cached
        // just above.
        car.navigation.startForeground(mapOf("Title" to "Navigating", "ImageKey" to "AppIcon", "CarTitle" to "Turn left", "CarText" to "in 200 m",
            "Button0Caption" to "Stop", "Button0Id" to CarNotificationCreator.STOP_BACKGROUND_NAVIGATION_BUTTON_ID,
            "Button1Caption" to "Mute", "Button1Id" to "mute"))
        idle()
        val notification = shadowOf(car.navigation).lastForegroundNotification
        // The phone notification is marked with the navigation category.
        assertEquals(Notification.CATEGORY_NAVIGATION, notification.category)
        val extender = CarAppExtender(notification)
        assertEquals("Turn left", extender.contentTitle.toString())
        assertEquals("in 200 m", extender.contentText.toString())
        assertEquals(listOf("Stop"), extender.actions.map { it.title.toString() })   // only buttons with a car icon

        // the button reaches the core while the service runs
        val button = shadowOf(notification.actions.single().actionIntent).savedIntent
        shadowOf(app).clearStartedServices()
        app.sendBroadcast(button)
        idle()
        // NavigationService is not listed as running, so the button broadcast starts nothing.
        assertNull(shadowOf(app).peekNextStartedService())
        setRunningServices(NavigationService::class.java)
        app.sendBroadcast(button)
        idle()
        // The started command is handed to the service directly, and the service passes the button
        // id on to the core.
        car.navigation.onStartCommand(shadowOf(app).nextStartedService, 0, 3)
        assertTrue(NativeJournal.calls().contains("NavigationService.carNativePhoneNotificationButtonClicked(stopBackgroundNavigation)"))

        // a tap on the car notification asks the host to start the car app
        val opened = mutableListOf<Intent>()
        val startCarApp = object : IStartCarApp.Stub() { override fun startCarApp(intent: Intent) { opened += intent } }
        // The host adds its start binder under this extra key, and the receiver uses it to ask the
        // host to start the car app.
        val tap = Intent(shadowOf(extender.contentIntent).savedIntent)
            .putExtras(Bundle().apply { putBinder("androidx.car.app.extra.START_CAR_APP_BINDER_KEY", startCarApp) })
        app.sendBroadcast(tap)
        idle()
        // The host is asked to start CarService, the car app's entry point.
        assertEquals(CarService::class.java.name, opened.single().component!!.className)
    }

    @Test fun networkChangeReachesTheRunningCore() {
        NativeJournal.clear()
        val car = connect()
        car.navigation.setNativeRunning(true)
        shadowOf(app).clearStartedServices()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertNull(shadowOf(app).peekNextStartedService())   // the service is not running: nothing
        setRunningServices(NavigationService::class.java)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        val command = shadowOf(app).nextStartedService
        // The command extra marks this start as a network check.
        assertTrue(command.getBooleanExtra(NetworkStateReceiver.COMMAND, false))
        // Handing the command to the running service is what makes it ask the core to check the
        // network.
        car.navigation.onStartCommand(command, 0, 4)
        assertTrue(NativeJournal.calls().contains("NavigationService.carShouldCheckNetworkState()"))
    }

    /** The car connection content provider, as Android Auto publishes it. */
    class ProjectionProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query answers with one row saying the car is connected by projection, whatever the
         * URI or arguments are.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(CarConnection.CAR_CONNECTION_STATE)).apply { addRow(arrayOf(CarConnection.CONNECTION_TYPE_PROJECTION)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test fun phoneAppSeesTheCarConnectionAndStops() {
        NativeJournal.clear()
        // Registered under the authority the car connection queries, so the tracker reads the row
        // above.
        Robolectric.buildContentProvider(ProjectionProvider::class.java).create("androidx.car.app.connection")
        val activity = Robolectric.buildActivity(GrymMobileActivity::class.java).setup().get()
        // A zero pointer means there is no native side, so state changes must not reach the core.
        CarConnectionTracker.setNativePtr(0)
        CarConnectionTracker.bindOnStateChanged(activity)
        // Polls for about a second, so that any update posted at bind time has run before the test
        // checks that nothing reached the core.
        for (i in 0 until 100) { idle(); Thread.sleep(10) }
        assertFalse(NativeJournal.calls().any { it.startsWith("CarConnectionTracker.") })   // no native side yet
        // With a non-zero pointer, the update broadcast makes the tracker report the projection
        // connection to the core as true.
        CarConnectionTracker.setNativePtr(1)
        app.sendBroadcast(Intent(CarConnection.ACTION_CAR_CONNECTION_UPDATED))
        for (i in 0 until 100) { idle(); if (NativeJournal.calls().any { it.startsWith("CarConnectionTracker.") }) break; Thread.sleep(10) }
        assertTrue(NativeJournal.calls().contains("CarConnectionTracker.nativeOnCarConnectionStateChanged(true)"))
        // Reset to zero, so the tracker reports nothing after this point.
        CarConnectionTracker.setNativePtr(0)

        // the car process tells the main app to stop
        setRunningServices()
        // An empty running list means the car app is not running, and listing CarService makes it
        // count as running.
        assertFalse(ApplicationProcessControl.isCarAppRunning(app))
        setRunningServices(CarService::class.java)
        assertTrue(ApplicationProcessControl.isCarAppRunning(app))
        // The stop reaches the activity, which calls the core's stop.
        ApplicationProcessControl.stopMainApp(app)
        idle()
        assertTrue(NativeJournal.calls().contains("GrymMobileActivity.nativeStopApplication()"))
    }
}
