/*
 * Robolectric tests of the gesture service and the persistent service. Most tests save shortcut
 * rows, send the gesture intent to GestureActionService, and read the shown panels from the shadow
 * window manager. They then check the clicked entry's effect, the started activities, the
 * is_panel_showing flag and whether the service stopped itself. setUp allows overlay drawing and
 * opens the repository before each test, and tearDown closes it. Other tests cover the foreground
 * notification channel, the screenshot request over a bound Messenger, the call-permission round
 * trip and receiver registration on bind and unbind.
 */
package com.motorola.motoedgeassistant

import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import app.contacts.ShortcutAction
import app.edge.db.EdgeShortcutInfo
import app.edge.db.ShortcutRepository
import app.model.ShortcutType
import app.settings.DesktopSettings
import com.android.internal.util.ScreenshotRequest
import com.motorola.motoedgeassistant.receiver.PanelReceivers
import com.motorola.motofpstouch.R
import com.motorola.motoedgeassistant.receiver.ServiceReceivers
import com.motorola.shortcutspanel.shortcuts.permissions.EAPermissionHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class GestureTest {
    private val app = RuntimeEnvironment.getApplication()
    private val doubleTap = Intent("com.motorola.motoedgeassistant.gesture").putExtra("gesture_action_key", 1)

    @Before
    fun setUp() {
        // Granted for every test by default. Only the permission test turns it off.
        ShadowSettings.setCanDrawOverlays(true)
        ShortcutRepository.open(app)
    }

    @After
    fun tearDown() {
        ShortcutRepository.close()
    }

    /**
     * save takes an ArrayList, so the vararg rows are spread into one.
     */
    private fun store(vararg rows: EdgeShortcutInfo) = ShortcutRepository.save(arrayListOf(*rows))

    private fun appRow(pkg: String, position: Int) = EdgeShortcutInfo().apply {
        id = pkg; packageName = pkg; type = ShortcutType.APP.ordinal; user = "0"; this.position = position; stale = false
    }

    private fun contactRow(name: String, number: String, position: Int) = EdgeShortcutInfo().apply {
        id = name; contactName = name; phoneNumber = number; lookupKey = name
        type = ShortcutType.CONTACT.ordinal; this.position = position; stale = false
    }

    private fun toolRow(id: String, position: Int) = EdgeShortcutInfo().apply {
        this.id = id; type = ShortcutType.TOOLS.ordinal; this.position = position; stale = false
    }

    /**
     * Registers the package with a main activity under a launcher filter, so a launch intent for
     * it resolves when its entry is clicked.
     */
    private fun installApp(pkg: String, label: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /**
     * Every view the shadow window manager holds counts as a panel, so an empty list means no
     * panel is showing.
     */
    private fun panels(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    /**
     * With no controller, a new service is built and created. Passing an earlier controller sends
     * another start to that same instance, again with startId 1.
     */
    private fun gesture(controller: ServiceController<GestureActionService>? = null): ServiceController<GestureActionService> {
        val service = controller ?: Robolectric.buildService(GestureActionService::class.java, doubleTap).create()
        return service.withIntent(doubleTap).startCommand(0, 1)
    }

    @Test
    fun doubleTapShowsStoredShortcutsAndAnAppEntryStartsTheAppAndClosesThePanel() {
        installApp("com.example.maps", "Maps")
        store(appRow("com.example.maps", 1), contactRow("Ann", "555", 0))
        val service = gesture()

        val panel = panels().single() as ViewGroup
        // Children follow position, not save order: Ann (position 0) comes before Maps (position
        // 1) even though Maps was saved first.
        assertEquals(listOf("Ann", "Maps"), (0 until panel.childCount).map { (panel.getChildAt(it) as TextView).text.toString() })
        assertTrue(DesktopSettings.getBoolean(app, "is_panel_showing", false))

        // Child 1 is the Maps entry, which appears as "Maps" because installApp gave the package
        // that label.
        panel.getChildAt(1).performClick()
        assertEquals("com.example.maps", shadowOf(app).nextStartedActivity.component!!.packageName)
        assertTrue(panels().isEmpty())
        assertFalse(DesktopSettings.getBoolean(app, "is_panel_showing", true))
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun secondDoubleTapDismissesThePanelAndStopsTheService() {
        store(appRow("com.example.maps", 0))
        val service = gesture()
        assertEquals(1, panels().size)
        assertFalse(shadowOf(service.get()).isStoppedBySelf)

        // A second double tap on the same instance must remove the panel and stop the service.
        gesture(service)
        assertTrue(panels().isEmpty())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun theServiceNotificationIsPostedOnANamedChannel() {
        val service = Robolectric.buildService(GestureActionService::class.java).create().get()
        // The channel id is checked on the notification, and the channel's visible name is checked
        // through NotificationManager.
        assertEquals("MOTOFPSTOUCH", shadowOf(service).lastForegroundNotification.channelId)
        assertEquals(app.getString(R.string.fg_service_channel_name),
            service.getSystemService(NotificationManager::class.java).getNotificationChannel("MOTOFPSTOUCH").name)
    }

    @Test
    fun aSwipeBetweenDoubleTapsLeavesOnePanelAndTheNextDoubleTapNone() {
        store(appRow("com.example.maps", 0))
        val service = gesture()
        // A key-2 start with startId 2 comes between the two double taps. Afterwards one panel is
        // still showing, so this start neither closes it nor adds a second one.
        service.withIntent(Intent(doubleTap).putExtra("gesture_action_key", 2)).startCommand(0, 2)
        gesture(service)
        assertEquals(1, panels().size)
        gesture(service)
        assertTrue(panels().isEmpty())
        assertFalse(DesktopSettings.getBoolean(app, "is_panel_showing", true))
    }

    @Test
    fun screenshotClosesThePanelThenAsksTheSystemUiForAFullScreenShot() {
        // The system UI's screenshot service: it notes each request and whether a panel showed then.
        val requests = ArrayList<Pair<Int, Int>>()
        // The handler records the request type together with the panel count at the moment the
        // message arrives. A count of 0 shows the panel was removed before the request was sent.
        val systemUi = Messenger(Handler(Looper.getMainLooper()) {
            requests.add((it.obj as ScreenshotRequest).type to panels().size); true
        })
        // The component comes from the framework's config string. The shadow then answers
        // bindService for that component with the Messenger's binder.
        val component = ComponentName.unflattenFromString(
            app.getString(com.android.internal.R.string.config_screenshotServiceComponent))!!
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(component), component, systemUi.binder)
        store(toolRow(ShortcutAction.ACTION_SCREEN_SHOT, 0))
        gesture()
        (panels().single() as ViewGroup).getChildAt(0).performClick()
        // The Messenger's messages are handled on the main looper, so it must be idled before
        // requests is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(WindowManager.TAKE_SCREENSHOT_FULLSCREEN to 0), requests)
    }

    @Test
    fun withoutOverlayPermissionThePermissionScreenIsRequested() {
        ShadowSettings.setCanDrawOverlays(false)
        val service = gesture()
        // Without overlay permission, the overlay permission settings screen is started, no panel
        // is added and the service stops itself.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
        assertTrue(panels().isEmpty())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun aDoubleTapInLandscapeShowsNoPanelAndStopsTheService() {
        store(appRow("com.example.maps", 0))
        // Switching to landscape before the gesture must leave no panel, even though a row is
        // stored.
        RuntimeEnvironment.setQualifiers("land")
        val service = gesture()
        assertTrue(panels().isEmpty())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun contactEntryAsksForTheCallPermissionAndCallsOnceGranted() {
        // READ_CONTACTS is granted but CALL_PHONE is not, so the click must go through
        // PermissionRequestActivity instead of calling.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        store(contactRow("Ann", "555", 0))
        gesture()
        (panels().single() as ViewGroup).getChildAt(0).performClick()
        assertTrue(panels().isEmpty())

        val request = shadowOf(app).nextStartedActivity
        assertEquals(EAPermissionHelper.PermissionRequestActivity::class.java.name, request.component!!.className)
        val activity = Robolectric.buildActivity(EAPermissionHelper.PermissionRequestActivity::class.java, request).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // Simulates the permission result with request code 102 and grant result 0, which is
        // PackageManager.PERMISSION_GRANTED. The call intent then carries the stored number as
        // tel:555.
        activity.onRequestPermissionsResult(102, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(0))
        shadowOf(Looper.getMainLooper()).idle()

        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:555", call.dataString)
    }

    @Test
    fun bindingSetsUpTheManagerAndReceiversAndUnbindingTearsThemDown() {
        // The double-tap flag is set before binding, and the test then expects both receiver
        // objects to be registered on bind.
        DesktopSettings.putBoolean(app, "is_double_tap_enabled", true)
        val service = Robolectric.buildService(EAPersistantService::class.java).create().bind()
        assertNotNull(EAPersistantService.getShortcutsManager())
        // A lambda, so each check re-reads the registered receivers at that moment.
        val registered = { shadowOf(app).registeredReceivers.map { it.broadcastReceiver } }
        assertTrue(registered().containsAll(listOf(ServiceReceivers, PanelReceivers)))

        service.unbind()
        assertFalse(registered().contains(ServiceReceivers))
        assertFalse(registered().contains(PanelReceivers))
    }
}
