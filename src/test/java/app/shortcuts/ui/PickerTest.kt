/*
 * Robolectric tests of the shortcut picker: its apps, tools and contacts tabs, selection and the
 * six-shortcut limit, reordering and removal in the selected grid, stale and preset shortcuts, the
 * quick launch dialog reached through the promotion notification, search and the empty-selection
 * dialog. Seven launcher apps and a one-contact provider are set up before each test, and the
 * picker is reached as a user reaches it, through the welcome and settings screens. Lists load and
 * filter off the main thread, so settle drains the main looper repeatedly with short sleeps, and
 * lists are measured by hand so RecyclerView creates its rows.
 */
package app.shortcuts.ui

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.os.UserHandle
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.Settings
import android.view.View
import android.widget.Filter
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import app.contacts.ContactSyncService
import app.contacts2.ContactsFragment
import app.edge.db.EdgeShortcutInfo
import app.edge.db.ShortcutRepository
import app.model.ShortcutType
import com.motorola.motofpstouch.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import app.settings.SettingsActivity
import app.start.LaunchApp
import core.jobParams
import quicklaunch.QuickLaunchJobService

/** The device's launcher service: the test's apps publish no shortcuts of their own. */
@Implements(LauncherApps::class)
class NoAppShortcuts : ShadowLauncherApps() {
    /**
     * Every query, whatever its package or user, gets an empty list, so no test sees published app
     * shortcuts.
     */
    @Implementation
    override fun getShortcuts(query: LauncherApps.ShortcutQuery, user: UserHandle): List<ShortcutInfo> = emptyList()
}

/** The device's filter, not Robolectric's at-once one: a worker thread filters, the main thread shows the results. */
@Implements(Filter::class)
class WorkerFilter {
    @RealObject private lateinit var filter: Filter

    @Implementation
    fun filter(constraint: CharSequence?, listener: Filter.FilterListener?) = reflector(Device::class.java, filter).filter(constraint, listener)

    @ForType(Filter::class)
    interface Device { @Direct fun filter(constraint: CharSequence?, listener: Filter.FilterListener?) }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoAppShortcuts::class])
class PickerTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** The contacts provider of the device: one contact, Bob, with one number. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        // Any URI and selection get the same single row, with only the requested columns in
        // projection order; a column the row lacks gets null.
        override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            val row = mapOf(Phone._ID to "7", Phone.LOOKUP_KEY to "bob", Phone.DISPLAY_NAME to "Bob",
                Phone.NUMBER to "555-123-4567", Phone.STARRED to "0")
            val columns = projection ?: row.keys.toTypedArray()
            return MatrixCursor(columns).apply { addRow(columns.map { row[it] }) }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        LaunchApp.bindService()
        // Seven apps, one more than the selection limit, so a seventh tap can be refused.
        for (i in 1..7) installApp("com.example.app$i", "App$i")
        Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts")
    }

    /**
     * Pickers still open; leave removes its own entry so release does not destroy it twice.
     */
    private val opened = ArrayList<ActivityController<ShortcutsActivity>>()
    private val syncs = ArrayList<ServiceController<ContactSyncService>>()

    /** The picker and the contact sync hold the shortcut database until destroyed, as the process ends. */
    @After
    fun release() {
        opened.forEach { it.pause().stop().destroy() }
        syncs.forEach { it.destroy() }
        LaunchApp.endProcess(app)
    }

    /** The contacts tab starts the sync service once the permission is granted. */
    private fun sync(intent: Intent) {
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1, as for a first
        // start.
        syncs.add(Robolectric.buildService(ContactSyncService::class.java, intent).create().startCommand(0, 1))
    }

    private fun installApp(pkg: String, label: String) {
        val pm = shadowOf(app.packageManager)
        val info = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; enabled = true }
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /**
     * Thirty rounds of idling plus 10 ms sleeps, about 300 ms, give background loads time to post
     * their results.
     */
    private fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    /** Welcome screen: the feature on (the switch turns it on at first), its settings, then the shortcuts row. */
    private fun openPicker(): ActivityController<ShortcutsActivity> {
        val welcome = LaunchApp.launch()
        // The switch is clicked only when off, since a second click would turn the feature off
        // again.
        if (!welcome.findViewById<Switch>(R.id.enabled_box).isChecked) welcome.findViewById<View>(R.id.setting_id).performClick()
        welcome.findViewById<View>(R.id.button_left).performClick()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The shortcuts handler is called directly with a null view and is expected to start the
        // picker.
        settings.openShortCut(null)
        return Robolectric.buildActivity(ShortcutsActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            .also { opened.add(it); settle() }
    }

    /** Back leaves the picker, which keeps the selection, and its activity goes. */
    private fun ActivityController<ShortcutsActivity>.leave() {
        get().onBackPressed()
        pause().stop().destroy()
        opened.remove(this)
    }

    private fun ShortcutsActivity.page(index: Int): View {
        // ViewPager2's fragment adapter tags fragments f0, f1, f2 by position, which is how the
        // page is found after switching.
        findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(index, false)
        settle()
        return supportFragmentManager.findFragmentByTag("f$index")!!.requireView()
    }

    private fun View.rows(): List<View> {
        val list = findViewById<RecyclerView>(R.id.shortcutView)
        // Without a window the list lays out nothing; an exact 1080 by 4000 pass makes it create a
        // child view for each row that fits.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Header rows have no shortcutLabel, so their header text is used instead.
     */
    private fun View.labels() = rows().map {
        (it.findViewById<TextView>(R.id.shortcutLabel) ?: it.findViewById(R.id.shortcutListHeader)).text.toString()
    }

    private fun View.tap(label: String) {
        // first throws NoSuchElementException when no row shows that exact label.
        rows().first { it.findViewById<TextView>(R.id.shortcutLabel)?.text == label }.performClick()
        settle()
    }

    /**
     * An empty slot's label is an empty string, as the deselect step checks.
     */
    private fun ShortcutsActivity.grid() =
        (findViewById<RecyclerView>(R.id.selectedShortcutView).adapter as SelectedShortcutsAdapter).selectedShortcuts.map { it.label }

    private fun stored() = ShortcutRepository.getAll().sortedBy { it.position }.map { it.shortcutId }

    /**
     * Keeps what follows the last dot: an id ending in com.example.app2 becomes app2.
     */
    private fun storedApps() = stored().map { it.substringAfterLast('.') }

    @Test
    fun tabsListAppsToolsAndContactsOnceAllowed() {
        val picker = openPicker().get()
        assertTrue(picker.page(0).labels().containsAll((1..7).map { "App$it" }))
        assertTrue(picker.page(1).labels().contains(app.getString(R.string.tool_screen_shot)))
        val contacts = picker.page(2)
        // The tab opens with a permission prompt; the grant is simulated in the shadow, then
        // passed to the fragment's result handler with request code 1000.
        assertEquals(View.VISIBLE, contacts.findViewById<View>(R.id.permissionPrompt).visibility)
        contacts.findViewById<View>(R.id.permissionButton).performClick()
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(picker).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        (picker.supportFragmentManager.findFragmentByTag("f2") as ContactsFragment).onRequestPermissionsResult(
            1000, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The tab is expected to start the sync service itself; the test then runs that service
        // with the same intent.
        val sync = shadowOf(app).nextStartedService
        assertEquals(ContactSyncService::class.java.name, sync.component!!.className)
        sync(sync)
        settle()
        assertEquals(listOf("Bob", "555-123-4567"), contacts.labels())
    }

    @Test
    fun anAppsViewDestroyedInALivePickerIsNoLongerUpdated() {
        val picker = openPicker().get()
        val old = picker.page(0).findViewById<View>(R.id.tutorialView)
        val fragment = picker.supportFragmentManager.findFragmentByTag("f0")!!
        // Detach and attach give the fragment a new view, so old is the view from before.
        picker.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        picker.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        old.visibility = View.VISIBLE
        // An empty app list is pushed through the shared view model; the old, destroyed view must
        // keep the visibility set just before.
        ViewModelProvider(picker, ListViewModelFactory()).get(ShortcutListViewModel::class.java).setShortcuts(emptyList(), ShortcutType.APP)
        settle()
        assertEquals(View.VISIBLE, old.visibility)
    }

    @Test
    fun tapSelectsAndDeselectsAndTheSeventhIsRefused() {
        val picker = openPicker().get()
        val apps = picker.page(0)
        apps.tap("App1")
        assertEquals("App1", picker.grid()[0])
        assertEquals(listOf("MOT_EA_APP_TYPE:com.example.app1"), stored())
        apps.tap("App1")
        // Deselecting leaves an empty slot in the grid instead of removing it.
        assertEquals("", picker.grid()[0])
        assertTrue(stored().isEmpty())
        for (i in 1..6) apps.tap("App$i")
        // The seventh tap leaves the store at six and shows the limit toast.
        apps.tap("App7")
        assertEquals(6, stored().size)
        assertEquals(app.getString(R.string.shortcut_limit_reached), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun removeAndReorderInTheGridPersist() {
        // App2 is registered as enabled with the launcher service, which the final assertion
        // depends on.
        shadowOf(app.getSystemService(LauncherApps::class.java)).addEnabledPackage(android.os.Process.myUserHandle(), "com.example.app2")
        val picker = openPicker().get()
        val apps = picker.page(0)
        for (i in 1..3) apps.tap("App$i")
        val grid = picker.findViewById<RecyclerView>(R.id.selectedShortcutView)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 400)
        // Drag the first slot onto the third: the touch helper's own callback moves and drops it.
        val helper = (grid.adapter as SelectedShortcutsAdapter).itemTouchHelper
        // ItemTouchHelper keeps its callback in the private field mCallback; reflection reaches it
        // so a drag can be driven without touch events.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Two single-step moves carry slot 0 to slot 2, and clearView ends the drag as a drop
        // would.
        callback.onMove(grid, grid.findViewHolderForAdapterPosition(0)!!, grid.findViewHolderForAdapterPosition(1)!!)
        callback.onMove(grid, grid.findViewHolderForAdapterPosition(1)!!, grid.findViewHolderForAdapterPosition(2)!!)
        callback.clearView(grid, grid.findViewHolderForAdapterPosition(2)!!)
        settle()
        assertEquals(listOf("App2", "App3", "App1"), picker.grid().take(3))
        assertEquals(listOf("app2", "app3", "app1"), storedApps())
        // Clicking a filled slot removes it; the rest shift left and the last slot becomes empty.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        assertEquals(listOf("App3", "App1", ""), picker.grid().take(3))
        assertEquals(listOf("app3", "app1"), storedApps())
        // The check after the delete is of App2 (available), not of App3 that moved into its slot.
        assertTrue(app.getSharedPreferences("CheckinPrefs", 0).getBoolean("contact_shortcut_added", false))
    }

    @Test
    fun aShortcutOfARemovedAppLeavesWithTheStaleDialog() {
        // Kept from an app that has since been removed: enabling the feature marks it stale.
        ShortcutRepository.open(app)
        // A stored row for a package that is not installed, written before the picker opens.
        ShortcutRepository.save(arrayListOf(EdgeShortcutInfo().apply {
            id = "com.example.gone"; packageName = id; type = ShortcutType.APP.ordinal; user = "0"; position = 0; stale = false
        }))
        openPicker()
        // Opening the picker is expected to show the stale dialog and leave nothing stored.
        assertEquals(app.getString(R.string.stale_shortcut_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertTrue(stored().isEmpty())
        ShortcutRepository.close()
    }

    @Test
    fun aPresetAppShowsSelectedAndIsStoredOnce() {
        // A retail channel id in global settings is expected to preset this app once it is
        // installed.
        Settings.Global.putString(app.contentResolver, "channel_id", "retail")
        installApp("com.google.android.youtube", "YouTube")
        val picker = openPicker().get()
        assertEquals("YouTube", picker.grid()[0])
        val row = picker.page(0).rows().first { it.findViewById<TextView>(R.id.shortcutLabel)?.text == "YouTube" }
        assertTrue(row.findViewById<View>(R.id.shortcutCheck).isSelected)
        // Exactly one stored id: opening the picker must not store the preset twice.
        assertEquals(listOf("MOT_EA_APP_TYPE:com.google.android.youtube"), stored())
    }

    @Test
    fun useItInTheQuickLaunchDialogLeavesOnlyTheQuickLaunchApp() {
        Settings.Global.putString(app.contentResolver, "channel_id", "retail")
        installApp("com.snapchat.android", "Snapchat")
        shadowOf(app.getSystemService(LauncherApps::class.java)).addEnabledPackage(android.os.Process.myUserHandle(), "com.snapchat.android")
        openPicker().get().page(0).tap("App1")
        val job = Robolectric.buildService(QuickLaunchJobService::class.java).create().get()
        // The job is started twice with the same parameters; the test then polls up to 50 times,
        // 100 ms apart, for notification 1003, QuickLaunchNotification's id.
        job.onStartJob(jobParams(6001))
        job.onStartJob(jobParams(6001))
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        var tries = 0
        while (nm.getNotification(1003) == null && tries++ < 50) Thread.sleep(100)
        // The saved intent behind the notification's PendingIntent is what a tap would start; the
        // picker built from it shows the quick launch dialog.
        val tap = shadowOf(nm.getNotification(1003).contentIntent).savedIntent
        Robolectric.buildActivity(ShortcutsActivity::class.java, tap).setup().also { opened.add(it); settle() }
        // Accepting the dialog replaces the selection, so App1 is gone and only the promoted app
        // remains stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(listOf("MOT_EA_APP_TYPE:com.snapchat.android"), stored())
    }

    @Test
    fun eachPickerListsTheAppsInstalledWhenItOpens() {
        openPicker().apply { get().page(0).tap("App1") }.leave()
        installApp("com.example.new", "NewApp")
        // After the package-added broadcast, the next picker must list the new app.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")))
        openPicker().apply { assertTrue(get().page(0).labels().contains("NewApp")) }.leave()

        // Removing an app whose shortcut is stored makes the next picker show the stale dialog.
        shadowOf(app.packageManager).deletePackage("com.example.app1")
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app1")))
        settle()
        openPicker()
        assertEquals(app.getString(R.string.stale_shortcut_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    @Config(shadows = [WorkerFilter::class])
    fun searchFindsAnAppByNameAContactByNumberAndShowsNoResultOtherwise() {
        // Granting up front lets the contacts tab start its sync at once; if it did, that service
        // is run as well.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val controller = openPicker()
        val picker = controller.get()
        shadowOf(app).nextStartedService?.let { sync(it) }
        settle()
        val toolbar = picker.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        toolbar.menu.findItem(R.id.action_search).expandActionView()
        settle()
        val search = toolbar.menu.findItem(R.id.action_search).actionView as SearchView
        // The results are shown in a separate fragment tagged Search, whose view holds the same
        // kind of row list.
        val results = picker.supportFragmentManager.findFragmentByTag("Search")!!.requireView()
        fun find(query: String): List<String> {
            search.setQuery(query, false)
            // WorkerFilter filters on a real background thread, so each query gets sleeps and
            // settles for its results to reach the main thread.
            repeat(3) { Thread.sleep(50); settle() }
            return results.labels()
        }
        assertEquals(listOf(app.getString(R.string.sp_app_search_header), "App3"), find("app3"))
        // A query with spaces finds the number stored with dashes.
        assertEquals(listOf(app.getString(R.string.sp_contact_search_header), "Bob", "555-123-4567"), find("555 123 4567"))
        assertEquals(listOf(app.getString(R.string.sp_no_result_search_header)), find("nothing"))
        // Typed on while the results of "app3" wait for the main thread: they show as found for "app3".
        search.setQuery("app3", false); Thread.sleep(300)
        search.setQuery("nothing", false); Thread.sleep(300)
        // Runs at most 20 main-looper tasks, one at a time, and only while the list shows a single
        // header, so it stops once a longer result list appears.
        repeat(20) { if (results.labels().size == 1) shadowOf(Looper.getMainLooper()).runOneTask() }
        assertEquals(listOf(app.getString(R.string.sp_app_search_header), "App3"), results.labels())
    }

    @Test
    fun leavingWithNothingSelectedShowsTheNoShortcutsDialog() {
        val picker = openPicker().get()
        // Back with an empty selection shows a dialog instead of leaving; its positive button is
        // the add button.
        picker.onBackPressed()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.sp_no_shortcuts_add_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertNotNull(picker)
    }
}
