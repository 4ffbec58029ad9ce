/*
 * Hosts the screen where the user picks which app, tool and contact shortcuts appear in the
 * feature's panel, with a tabbed list fragment, a search fragment toggled by the toolbar search
 * item, and a six-column grid of selected shortcuts. The injected app cache, tools registry and
 * contacts repository supply the source lists, and observeShortcutLists sorts them and pushes them
 * into ShortcutListViewModel, whose selected position tracks how many shortcuts are chosen.
 * Lifecycle order matters: onCreate builds the view model and the selected-shortcut adapter,
 * onResume re-initialises that adapter and onPause saves it. The contacts callback is added on
 * resume and removed on pause or when contacts arrive. Leaving with nothing selected either raises
 * a dialog on back or, in onStop, turns swipe-in off and ends the task, while a notification extra
 * can open a dialog that replaces the whole selection with one quick-launch shortcut.
 */
package app.shortcuts.ui

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationManager
import android.app.ProgressDialog
import android.app.SearchManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Filter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.checkin.CheckinKeys as AnalyticsEvents
import app.checkin.CheckinPrefs
import app.util.AppConfig
import app.util.Logger as MALogger
import app.contacts.ContactsRepository
import app.contacts.PermissionHelper
import com.motorola.shortcutspanel.shortcuts.PermissionOverlayService
import app.contacts.ShortcutCache
import app.contacts.SwipeInController
import app.contacts.ToolsRegistry
import desktopmode.DesktopModeHelper
import app.edge.db.EdgeShortcutInfo
import app.edge.db.ShortcutRepository
import app.model.AppItem
import app.model.ShortcutItem
import app.model.ShortcutType
import app.model.ToolItem
import app.notification.NotificationChecker
import app.settings.DesktopSettings
import shortcut.AppUtils
import shortcut.ShortcutBundleProvider
import com.motorola.common.CommonUtils
import com.motorola.motofpstouch.R
import com.motorola.shortcutspanel.databinding.ActivityShortcutsBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import java.util.Locale
import kotlin.coroutines.CoroutineContext

/**
 * Implements the list fragment's tab callback, the contacts repository's sync callback and a
 * shared-preferences listener, and is itself a CoroutineScope so bare launch calls run in the main
 * scope below.
 */
class ShortcutsActivity(
) : AppCompatActivity(), ShortcutsListFragment.ShortcutsListListener, ContactsRepository.Callback, CoroutineScope,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * MainScope uses the main dispatcher, so coroutines started with launch here can touch views
     * and dialogs directly.
     */
    private val coroutineScope = MainScope()

    private lateinit var binding: ActivityShortcutsBinding

    private val appsRepository: ShortcutCache by inject()
    private val contactsRepository: ContactsRepository by inject()
    private val toolsRegistry: ToolsRegistry by inject()

    private var searchMenuItem: MenuItem? = null
    private var searchView: SearchView? = null
    private lateinit var shortcutListViewModel: ShortcutListViewModel

    /**
     * Built from the launch intent's extras in onCreate; it decides which source lists are
     * observed and which tabs the list fragment shows.
     */
    private lateinit var tabList: ArrayList<ShortcutBundleProvider.TabType>
    /**
     * Set only by onTabSelected; expanding search reads it, so the list fragment has to report a
     * tab before search is opened or the lateinit access throws.
     */
    private lateinit var selectedTab: ShortcutType

    /**
     * Both are looked up lazily from the "Search" fragment on the first query or tab change, then
     * cached for the activity's life.
     */
    private var searchFilter: Filter? = null
    private var searchAdapter: SearchResultsAdapter? = null

    private var toast: Toast? = null
    /**
     * Set by showQuickLaunchDialog; onResume checks it to decide whether the open quick-launch
     * dialog stays, and deleteAllInsertOne matches its type and id against the source lists.
     */
    private var qlShortcut: EdgeShortcutInfo? = null

    /// Whether a contacts permission result arrived since the last resume
    private var contactsPermissionPending: Boolean = false
    /// Selected shortcuts
    private lateinit var selectedShortcutAdapter: SelectedShortcutsAdapter
    /// Dialog box displayed when user leaves the screen with no shortcuts selected
    private var noShortcutsDialog: AlertDialog? = null
    /// Dialog displayed during a contact sync
    private var progressDialog: ProgressDialog? = null
    /// Flag indicating whether user launched Select shortcuts activity from the edge panel
    private var launchedFromEdgePanel = false
    /// Dialog box shown when user taps on QL notification
    private var qlDialog: AlertDialog? = null
    /// Whether the feature is already ON
    private var featureOn: Boolean = false

    /**
     * Delegating to the MainScope makes every launch call in this class use that scope.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * Records the tab and keeps the search adapter in step, so search results follow the list
     * fragment's current tab.
     */
    override fun onTabSelected(edgeShortcutType: ShortcutType) {
        selectedTab = edgeShortcutType
        updateSearchFragment()
    }

    override fun syncCompleted() {
        dismissProgressDialog()
    }

    /**
     * The dialog is shown only while the view model still has no contact list; if contacts are
     * already listed, a sync runs without blocking the screen.
     */
    override fun syncStarted() {
        launch {
            if (shortcutListViewModel.getShortcutsLiveData(ShortcutType.CONTACT)?.value == null) {
                showProgressDialog()
            }
        }
    }

    override fun onBackPressed() {
        onBackAction()
    }

    override fun onStop() {
        MALogger.d(TAG, "onStop")
        // selectedPosition counts the chosen shortcuts (addSelectedShortcut sets it to the list
        // size), so 0 means the user is leaving with an empty selection.
        if (shortcutListViewModel.selectedPosition != null) {
            val selectedPosition = shortcutListViewModel.selectedPosition
            // With an empty selection the screen turns swipe-in off and removes its task; any
            // other count, or no count yet, re-enables swipe-in.
            if (selectedPosition != null && selectedPosition == 0) {
                AppUtils.setSwipeInDisabled(this, true)
                // The toast and broadcast happen only while the feature is enabled; the search
                // view is collapsed and the warning dialog dismissed first, before the task is
                // removed.
                if (AppUtils.isFeatureEnabled(this)) {
                    MALogger.d(TAG, "Disabling swipein on onstop")
                    if (searchView?.isIconified == false) {
                        binding.toolbar.collapseActionView()
                    }
                    // Sends overlay_mode 0 to in-process receivers of the panel-state action.
                    sendPanelStateBroadcast()
                    if (noShortcutsDialog != null && (noShortcutsDialog)!!.isShowing()) {
                        noShortcutsDialog!!.dismiss()
                    }
                    var message = resources.run {
                        String.format(
                            getString(R.string.toast_double_tap_off),
                            getString(AppUtils.getFeatureNameRes(this@ShortcutsActivity)),
                        )
                    }
                    // featureOn was read in onCreate; if the feature was not on when the screen
                    // opened, it is switched off here and the toast changes from the
                    // double-tap-off wording to the feature-off wording.
                    if (!featureOn) {
                        AppUtils.setFeatureEnabled(this, false)
                        message = resources.run {
                            String.format(
                                getString(R.string.toast_feature_off),
                                getString(AppUtils.getFeatureNameRes(this@ShortcutsActivity)),
                            )
                        }
                    }
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                }
                // Runs whether or not the feature is enabled, as long as the selection is empty.
                finishAndRemoveTask()
            } else {
                MALogger.d(TAG, "Enable feature")
                AppUtils.setSwipeInDisabled(this, false)
            }
        } else {
            MALogger.d(TAG, "Enable feature")
            AppUtils.setSwipeInDisabled(this, false)
        }
        super.onStop()
    }

    override fun onPause() {
        MALogger.d(TAG, "onPause")
        // Saving and unregistering only happen while the feature is enabled; once it has been
        // turned off, the adapter's current selection is not written.
        if (!AppUtils.isFeatureEnabled(this)) {
            MALogger.d(TAG, "Feature disabled.Finishing activity")
        } else {
            selectedShortcutAdapter.saveShortcuts()
            // Paired with addCallback in onResume, so sync callbacks reach the activity only
            // between resume and pause.
            contactsRepository.removeCallback(this)
        }
        super.onPause()
    }

    override fun onResume() {
        MALogger.d(TAG, "onResume ")
        // If the quick-launch shortcut's package is no longer enabled, or its tool no longer
        // available, the open dialog is dismissed on return.
        if (qlDialog != null && ((qlDialog)!!.isShowing())) {
            if (!isShortcutAvailable(this, qlShortcut)) {
                qlDialog!!.dismiss()
            }
        }
        // When the feature was turned off elsewhere the screen finishes at once; super.onResume
        // still has to run before returning, since the framework requires it from every onResume.
        if (!AppUtils.isFeatureEnabled(this)) {
            finish()
            MALogger.d(TAG, "Feature disabled.Finishing activity")
            super.onResume()
            return
        } else {
            if (!contactsPermissionPending) {
                selectedShortcutAdapter.init()
            } else {
                selectedShortcutAdapter.init()
                contactsPermissionPending = false
            }
        }

        // Checked on every resume because the permission can change in system settings while the
        // screen is away; having it clears the stored denial flag and notifies SwipeInController.
        if (PermissionHelper.hasContactsPermission(this)) {
            contactsRepository.addCallback(this)
            AppUtils.setPermissionDenied(this, Manifest.permission.READ_CONTACTS, false)
            SwipeInController.onContactsPermissionGranted(applicationContext)
        }

        //Contacts are still syncing if their list is not there yet. Show a dialog box in that case
        val contactLiveData = shortcutListViewModel.getShortcutsLiveData(ShortcutType.CONTACT)
        // Both conditions are needed, so no dialog appears when the contact list is empty but no
        // sync is running.
        if (contactLiveData?.value == null && contactsRepository.isSyncing()) {
            launch {
                showProgressDialog()
            }
        }
        super.onResume()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PermissionHelper.PERMISSIONS_REQUEST_CODE) {
            // permissions and grantResults are parallel arrays, so each index pairs a name with
            // its result; only READ_CONTACTS is acted on, and an empty result array does nothing.
            for (index in permissions.indices) {
                val isPermissionGranted = grantResults[index] == PackageManager.PERMISSION_GRANTED

                if (permissions[index] == Manifest.permission.READ_CONTACTS) {
                    // Consumed once in onResume, which re-initialises the selected shortcuts either
                    // way.
                    contactsPermissionPending = true
                    if (isPermissionGranted) {
                        SwipeInController.onContactsPermissionGranted(applicationContext)
                        MALogger.d(TAG, "Request code: " + requestCode + " Permission granted: " + permissions[index])
                        AppUtils.setPermissionDenied(this, permissions[index], false)
                        // After contacts are granted, the call-phone permission is requested in
                        // turn if still missing, chaining the two prompts.
                        if (!PermissionHelper.hasCallPhonePermission(this)) {
                            PermissionHelper.requestCallPhonePermission(this)
                        }
                    } else {
                        // Contact shortcuts are dropped from the selection as soon as contacts are
                        // refused, whether or not the refusal is final.
                        selectedShortcutAdapter.removeContactShortcuts()
                        // After a denial this returns true if the system will still offer the
                        // prompt again and false once the user has chosen not to be asked, so
                        // false marks a lasting denial.
                        val isTempDenial = shouldShowRequestPermissionRationale(permissions[index])
                        MALogger.d(TAG, "Request code: " + requestCode + ". Permission:" + permissions[index] + " Is temp denial:" + isTempDenial)
                        if (!isTempDenial) {
                            // The overlay service starts only on a lasting denial that was already
                            // recorded; e.g. the first such result just sets the flag, the next
                            // finds it set and starts the service with the permission name.
                            if (AppUtils.isPermissionDeniedBefore(this, permissions[index])) {
                                MALogger.d(TAG, "Subsequent denial")
                                val intent = Intent(this, PermissionOverlayService::class.java)
                                intent.putExtra(PermissionOverlayService.getPermissionExtraKey(), permissions[index])
                                startService(intent)
                            }
                            AppUtils.setPermissionDenied(this, permissions[index], true)
                        }
                    }
                }
            }
        }
    }

    /**
     * The options menu is built after onCreate, so the search listeners are wired from here; the
     * menu is assumed non-null.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        searchMenuItem = menu!!.findItem(R.id.action_search)
        searchView = searchMenuItem?.actionView as SearchView
        showSearchView()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme follows the system dark setting from the first
        // layout.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        MALogger.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        binding = ActivityShortcutsBinding.inflate(
            layoutInflater,
        )
        setContentView(binding.root)
        // Registered here and unregistered in onDestroy, so desktop-mode changes can close the
        // screen for the activity's whole lifetime.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this)
        applyInsetsToDecor(this)
        setupToolbar()

        featureOn = AppUtils.isFeatureOn(this)
        // The extra is a boolean; with the false default, only an explicit true marks an
        // edge-panel launch.
        if (intent.hasExtra(LAUNCH_ORIGIN_EXTRA) && intent.getBooleanExtra(LAUNCH_ORIGIN_EXTRA, false)) {
            MALogger.d(TAG, "Launch from EA panel")
            launchedFromEdgePanel = true
        }

        // Quick-launch path: cancel the posted notification, set its stored preference to false,
        // cancel its scheduled job, then offer the dialog; ql_notification_pref has to be present
        // or the non-null assertion throws.
        if (intent.hasExtra("from_ql_notification") && intent.getBooleanExtra("from_ql_notification", false)) {
            MALogger.d(TAG, "Launch from QL notification")
            cancelNotification(this, intent.getIntExtra("ql_notification_id", 0))
            val notificationPref = intent.getStringExtra("ql_notification_pref")
            DesktopSettings.putBoolean(this, notificationPref!!, false)
            CommonUtils.cancelJob(this, intent.getIntExtra("ql_notification_job_id", 0))
            if (qlDialog == null || !((qlDialog)!!.isShowing())) {
                showQuickLaunchDialog(this)
            }
        }
        // Initialised before the view model and lists use it, and released in onDestroy.
        ShortcutRepository.init(applicationContext)
        shortcutListViewModel = ViewModelProvider(this, ListViewModelFactory())
                .get(
                    ShortcutListViewModel::class.java,
                )
        // tabList has to be set before observeShortcutLists and showListFragment read it; the
        // selected-shortcut adapter is created last but still before onResume calls init on it.
        tabList = ShortcutBundleProvider.getTabList(intent.extras)
        observeShortcutLists()
        showListFragment()
        setupSelectedShortcutList()
    }

    override fun onDestroy() {
        MALogger.d(TAG, "OnDestroy")
        ShortcutRepository.release()
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    /** The home button behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackAction()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only a change to is_desktop_mode that leaves desktop mode on ends the task; other keys,
        // and a null key, are ignored.
        if (key != null && key == "is_desktop_mode" && DesktopSettings.isDesktopMode(this)) {
            MALogger.d(TAG, "Finish the activity in desktop mode")
            finishAndRemoveTask()
        }
    }

    /**
     * Holds a Toast reference for other classes to read or replace; nothing in this class assigns
     * it.
     */
    fun getToast(): Toast? {
        return toast
    }

    fun setToast(toast: Toast?) {
        this.toast = toast
    }

    /**
     * Adds the shortcut to the selected list at the next rank
     */
    private fun addSelectedShortcut(shortcut: ShortcutItem) {
        // Appends to the view model's list in place, then sets it back so observers see the
        // change. Example: two selected, position 2, so the new shortcut gets rank 2, the list
        // grows to 3 and the position becomes 3. The cast assumes the view model holds an
        // ArrayList.
        val list = shortcutListViewModel.shortcutItems.value as ArrayList<EdgeShortcutInfo>
        shortcut.rank = shortcutListViewModel.selectedPositionLiveData.value!!
        list.add(ShortcutRepository.toEdgeShortcutInfo(shortcut))
        shortcutListViewModel.setShortcutItems(list)
        shortcutListViewModel.setSelectedPosition(list.size)
    }

    /**
     * A null shortcut counts as available. Non-tool types are checked by whether their package is
     * enabled for the current user, and tools are looked up in the registry by id.
     */
    private fun isShortcutAvailable(context: Context, shortcut: EdgeShortcutInfo?): Boolean {
        var available = true
        if (shortcut != null) {
            if (shortcut.type != ShortcutType.TOOLS.ordinal) {
                val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                available = launcherApps.isPackageEnabled(shortcut.packageName, android.os.Process.myUserHandle())
                MALogger.info(TAG, "Is " + shortcut.packageName + " is available:" + available)
            } else {
                available = toolsRegistry.isToolAvailable(context, shortcut.id)
                MALogger.d(TAG, "Tools action with id " + shortcut.id + "  availability = " + available)
            }
        }
        return available
    }

    /**
     * Ends this task, then opens the settings activity named by class string in a new task,
     * clearing anything above it.
     */
    private fun launchAppSettingsScreen() {
        MALogger.d(TAG, "Launch app settings screen")
        finishAndRemoveTask()
        val intent = Intent().setComponent(
            ComponentName(this, "com.motorola.motoedgeassistant.ui.ActionSettingsActivity"),
        )

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * While search is expanded, back only collapses it. Otherwise the empty-selection dialog takes
     * over; when no dialog is raised, swipe-in is turned off for an empty selection and on
     * otherwise, then the screen exits.
     */
    private fun onBackAction() {
        if (searchView != null && !(searchView)!!.isIconified) {
            searchView!!.isIconified = true
        } else {
            if (!showNoShortcutsDialog()) {
                if (shortcutListViewModel.selectedPosition != null && shortcutListViewModel.selectedPosition == 0) {
                    AppUtils.setSwipeInDisabled(this, true)
                } else {
                    AppUtils.setSwipeInDisabled(this, false)
                }
                handleExit()
            }
        }
    }

    private fun handleExit() {
        // Launched from the edge panel, exit logs an analytics event and goes to the settings
        // screen; otherwise it just finishes back to the caller.
        if (launchedFromEdgePanel) {
            MALogger.d(TAG, "Launch from EA settings")
            finishAndRemoveTask()
            CheckinPrefs.logEvent(this, AnalyticsEvents.shortcutsExitEvent())
            launchAppSettingsScreen()
        } else {
            finish()
        }
    }

    /**
     * Same pattern as launchAppSettingsScreen, but for the welcome settings activity.
     */
    private fun launchWelcomeScreen() {
        MALogger.d(TAG, "Launch welcome screen")
        finishAndRemoveTask()
        val intent = Intent().setComponent(
            ComponentName(this, "com.motorola.motoedgeassistant.ui.SettingsActivity"),
        )

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * LocalBroadcastManager only reaches receivers registered in this process.
     */
    private fun sendPanelStateBroadcast() {
        val intent = Intent()
        intent.action = "com.motorola.motoedgeassistant.ACTION_PANEL_STATE"
        intent.putExtra("overlay_mode", 0)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun observeShortcutLists() {
        // Each list is observed only if its tab is in tabList. A value already loaded is pushed at
        // once so the tab fills before the first observer callback, and the observers keep it
        // current while the activity's lifecycle allows.
        if (tabList.contains(ShortcutBundleProvider.TabType.Contacts)) {
            val liveData = contactsRepository.getContactsLiveData()
            val contactsList = liveData.value
            if (contactsList != null) {
                MALogger.d(TAG, "Setting contact list")
                shortcutListViewModel.setShortcuts(contactsList, ShortcutType.CONTACT)
            }
            liveData.observe(
                this,
                androidx.lifecycle.Observer { onContactsChanged(it) },
            )
        }

        // Tools and apps are sorted by name ignoring case, e.g. "camera", "Clock", "alarm" become
        // "alarm", "camera", "Clock", and refreshShortcutItems follows each update; contacts keep
        // the repository's order.
        if (tabList.contains(ShortcutBundleProvider.TabType.Tools)) {
            val data = toolsRegistry.observeTools(this)
            data.value?.let {
                MALogger.d(TAG, "setting tools list")
                shortcutListViewModel.setShortcuts(
                    it.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { tool -> tool.name }),
                    ShortcutType.TOOLS,
                )
                shortcutListViewModel.refreshShortcutItems()
            }
            data.observe(this) { tools -> onToolsChanged(tools) }
        }

        if (tabList.contains(ShortcutBundleProvider.TabType.Apps)) {
            val data = appsRepository.getAllItems(this)
            data.value?.let {
                MALogger.d(TAG, "Apps and deep links fetched. Setting list.")
                shortcutListViewModel.setShortcuts(
                    it.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { app -> app.name }),
                    ShortcutType.APP,
                )
                shortcutListViewModel.refreshShortcutItems()
            }
            data.observe(this) { apps -> onAppsChanged(apps) }
        }
    }

    /**
     * Same sort and refresh as the initial load, so later updates keep the tab ordered the same
     * way.
     */
    private fun onToolsChanged(list: List<ToolItem>) {
        MALogger.d(TAG, "Retrieved updated tools list in Settings")
        shortcutListViewModel.setShortcuts(
            list.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }),
            ShortcutType.TOOLS,
        )
        shortcutListViewModel.refreshShortcutItems()
    }

    private fun onAppsChanged(list: List<AppItem>) {
        MALogger.d(TAG, "App list changed. Updating UI")
        shortcutListViewModel.setShortcuts(
            list.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }),
            ShortcutType.APP,
        )
        shortcutListViewModel.refreshShortcutItems()
    }

    /**
     * Arriving contacts end the wait for this screen, so the sync callback is dropped and the
     * progress dialog closed; a null list throws at the non-null assertion.
     */
    private fun onContactsChanged(list: List<ShortcutItem>?) {
        MALogger.d(TAG, "Retrieved updated contact list in Settings")
        contactsRepository.removeCallback(this)
        dismissProgressDialog()
        shortcutListViewModel.setShortcuts(
            list!!,
            ShortcutType.CONTACT,
        )
        shortcutListViewModel.refreshShortcutItems()
    }

    private fun applyInsetsToDecor(context: Context) {
        // Only in desktop mode: the window stops fitting system windows and each direct child of
        // the decor view pads itself by the system-bar insets, keeping its side padding. Example:
        // a 32 px top bar and a 48 px bottom bar give top padding 32 and bottom padding 48. Insets
        // are returned unconsumed so other views still get them.
        if (DesktopModeHelper.isDesktopMode(context)) {
            window.setDecorFitsSystemWindows(false)
            val decorView = window.decorView
            (if (decorView is ViewGroup) decorView else null)?.let { viewGroup ->
                val childCount = viewGroup.childCount
                if (childCount > 0) {
                    for (i in 0 until childCount) {
                        viewGroup.getChildAt(i).setOnApplyWindowInsetsListener { v, insets ->
                            val systemBars = insets.getInsets(WindowInsets.Type.systemBars())
                            v.setPadding(
                                v.paddingLeft,
                                systemBars.top,
                                v.paddingRight,
                                systemBars.bottom,
                            )
                            insets
                        }
                    }
                }
            }
        }
    }

    private fun setupSearchView(view: SearchView) {
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        view.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // Int.MAX_VALUE lets the expanded search field span the whole toolbar instead of stopping
        // at its default maximum width.
        view.maxWidth = Int.MAX_VALUE
        if (searchMenuItem != null) {
            (searchMenuItem)!!.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                // Collapse reverses expand: hide the search container and fragment, then show the
                // list fragment or add a fresh one with what's-new index 0. commitNow runs each
                // transaction at once so the next lookup by tag sees its result.
                override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
                    val fragmentManager = getSupportFragmentManager()
                    binding.searchContainer.setVisibility(View.GONE)
                    val searchFragment = fragmentManager.findFragmentByTag("Search")
                    if (searchFragment != null) {
                        fragmentManager.beginTransaction().hide(searchFragment).commitNow()
                    }
                    val listFragment = fragmentManager.findFragmentByTag("List")
                    if (listFragment != null) {
                        fragmentManager.beginTransaction().show(listFragment).commitNow()
                    } else {
                        fragmentManager.beginTransaction().add(R.id.fragment_container, ShortcutsListFragment.newInstance(tabList, 0), "List").commitNow()
                    }
                    return true
                }

                // Expand reuses the "Search" fragment and switches it to the current tab, or
                // creates it for that tab, then hides the list; returning true lets the item
                // expand.
                override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                    val fragmentManager = getSupportFragmentManager()
                    binding.searchContainer.setVisibility(View.VISIBLE)
                    val searchFragment = fragmentManager.findFragmentByTag("Search")
                    if (searchFragment != null) {
                        fragmentManager.beginTransaction().show(searchFragment).commitNow()
                        (searchFragment as ShortcutFragment).onTabSelected(selectedTab)
                    } else {
                        fragmentManager.beginTransaction().add(R.id.fragment_container, ShortcutFragment.newInstance(selectedTab), "Search").commitNow()
                    }
                    val listFragment = fragmentManager.findFragmentByTag("List")
                    if (listFragment != null) {
                        fragmentManager.beginTransaction().hide(listFragment).commitNow()
                    }
                    return true
                }
            })
        }
        view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // The filter comes from the search fragment's adapter on the first query after that
            // fragment exists and is then reused; before that, typed text is not filtered.
            // Returning false keeps the SearchView's default handling.
            override fun onQueryTextChange(s: String): Boolean {
                if (searchFilter == null) {
                    val searchFragment = getSupportFragmentManager().findFragmentByTag("Search")
                    if (searchFragment != null) {
                        searchAdapter = (searchFragment as ShortcutFragment).getShortcutAdapter()
                        searchFilter = searchAdapter!!.createSearchFilter()
                    }
                }
                if (searchFilter != null) {
                    searchFilter!!.filter(s)
                }
                return false
            }

            // Returning false leaves submission to the SearchView's default handling.
            override fun onQueryTextSubmit(s: String): Boolean {
                return false
            }
        })
    }

    /**
     * List showing selected shortcuts
     */
    private fun setupSelectedShortcutList() {
        // The grid has six columns, and the adapter's ItemTouchHelper is attached to the same
        // RecyclerView to handle touch gestures on it; this runs in onCreate because onResume and
        // onPause use the lateinit adapter.
        findViewById<RecyclerView>(R.id.selectedShortcutView).let {
            selectedShortcutAdapter = SelectedShortcutsAdapter(this)
            selectedShortcutAdapter.itemTouchHelper.attachToRecyclerView(it)
            it.layoutManager = GridLayoutManager(this, 6, RecyclerView.VERTICAL, false)
            it.adapter = selectedShortcutAdapter
        }
    }

    /**
     * The first call only caches the adapter without passing the tab; later calls push the tab to
     * it, and on expand the search fragment gets the tab directly.
     */
    private fun updateSearchFragment() {
        if (searchAdapter == null) {
            val searchFragment = getSupportFragmentManager().findFragmentByTag("Search")
            if (searchFragment != null) {
                searchAdapter = (searchFragment as ShortcutFragment).getShortcutAdapter()
            }
        } else {
            searchAdapter!!.setSelectedTab(selectedTab)
        }
    }

    /**
     * replace removes any fragment already in the container before adding the "List" fragment; the
     * key_whats_new int extra is forwarded, defaulting to 0.
     */
    private fun showListFragment() {
        val fragmentManager = getSupportFragmentManager()
        val fragment = ShortcutsListFragment.newInstance(
            tabList,
            if (getIntent() != null && getIntent().hasExtra("key_whats_new")) getIntent().getIntExtra("key_whats_new", 0) else 0,
        )
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "List")
            .commitNow()
    }

    private fun setupToolbar() {
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen's decor bounds; the
        // toolbar then becomes the action bar with an up arrow and a blank title.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        findViewById<Toolbar>(R.id.toolbar).let {
            setSupportActionBar(it)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                title = ""
            }
        }
    }

    private suspend fun showProgressDialog() {
        // Switches to Main for the dialog; it is created once, indeterminate and with an empty
        // title, and re-shown on later syncs.
        withContext(Dispatchers.Main) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(
                    this@ShortcutsActivity, "", resources.getString(R.string.contact_sync_in_progress), true,
                )
            } else {
                progressDialog!!.show()
            }
        }
    }

    /**
     * The positive button replaces the whole selection with the quick-launch shortcut; neither
     * back nor outside taps close the dialog.
     */
    private fun showQuickLaunchDialog(context: Context) {
        qlShortcut = ShortcutBundleProvider.getQuickLaunchShortcut(context)
        MALogger.d(TAG, "ShowQLDialog " + qlShortcut?.id)
        val actionName = AppUtils.getQuickLaunchNameRes(context)
        var msg: String? = context.resources.run {
            String.format(
                getString(R.string.QL_dialog_desc),
                getString(actionName),
            )
        }
        qlDialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.QL_dialog_title))
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.sp_no_shortcuts_warning_cancel_button)) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(getString(R.string.QL_dialog_positive_button)) { dialog, _ ->
                    MALogger.d(TAG, "Insert single shortcut")
                    dialog.dismiss()
                    deleteAllInsertOne(context)

                }
                .create()
        qlDialog!!.setCanceledOnTouchOutside(false)
        qlDialog!!.show()
    }

    /**
     * Works on code points so a first character outside the basic plane is not split. Example:
     * "turn off" gives firstEnd 1 and "Turn off"; an empty string is returned unchanged.
     */
    private fun capitalizeFirst(s: String): String {
        return if (s.isEmpty()) s else {
            // Upper-case the first code point with the default locale
            val firstEnd = s.offsetByCodePoints(0, 1)
            s.substring(0, firstEnd).uppercase(Locale.getDefault()) + s.substring(firstEnd)
        }
    }

    /**
     * Makes the search item visible, focuses the search view, asks the keyboard for whichever view
     * holds focus, then wires the search listeners.
     */
    private fun showSearchView() {
        if (searchMenuItem != null) {
            (searchMenuItem)!!.setVisible(true)
        }
        if (searchView != null) {
            searchView!!.requestFocus()
        }
        val focusView = currentFocus
        if (focusView != null) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.run {
                showSoftInput(focusView, 0)
            }
        }
        if (searchView != null) {
            setupSearchView(searchView!!)
        }
    }

    /**
     * Cancels only when NotificationChecker reports the id as active.
     */
    private fun cancelNotification(context: Context, notificationId: Int) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (NotificationChecker.isNotificationActive(notificationManager, notificationId)) {
            notificationManager.cancel(notificationId)
        }
    }

    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    /**
     * Does nothing without a quick-launch shortcut. The selection is cleared and its count reset
     * to 0, then each source list is walked; an item is kept only when both its type ordinal and
     * its id match, and it is appended through addSelectedShortcut, which sets its rank from the
     * view model.
     */
    private fun deleteAllInsertOne(context: Context) {
        if (qlShortcut != null) {
            val data = shortcutListViewModel.shortcutItems.value!!
            (data as ArrayList<EdgeShortcutInfo>).clear()
            shortcutListViewModel.setShortcutItems(data)
            shortcutListViewModel.setSelectedPosition(0)
            val selectedList = java.util.ArrayList<ShortcutItem>()
            var position = 0
            val qlShortcutType = qlShortcut!!.type
            //QL menu consists of app/tool/contact. So search in corresponding category and mark the QL shortcut as
            //selected and remove all other items and mark them as deselected
            if (shortcutListViewModel.getShortcutsLiveData(ShortcutType.APP) != null) {
                if (shortcutListViewModel.getShortcutsLiveData(ShortcutType.APP)!!.value != null) {
                    val list = shortcutListViewModel.getShortcutsLiveData(ShortcutType.APP)!!.value
                    for (item in list!!) {
                        if (qlShortcutType != null && qlShortcutType == ShortcutType.APP.ordinal &&
                                item.id == qlShortcut!!.id
                        ) {
                            MALogger.d(TAG, "Retain this entry:" + item.id)
                            item.selected = true
                            item.rank = position++
                            selectedList.add(item)
                            addSelectedShortcut(item)
                        } else {
                            item.selected = false
                        }
                    }
                    shortcutListViewModel.setShortcuts(list, ShortcutType.APP)
                }
            }
            if (shortcutListViewModel.getShortcutsLiveData(ShortcutType.TOOLS) != null) {
                if (shortcutListViewModel.getShortcutsLiveData(ShortcutType.TOOLS)!!.value != null) {
                    val list = shortcutListViewModel.getShortcutsLiveData(ShortcutType.TOOLS)!!.value
                    for (item in list!!) {
                        if (qlShortcutType != null && qlShortcutType == ShortcutType.TOOLS.ordinal &&
                                item.id == qlShortcut!!.id
                        ) {
                            MALogger.d(TAG, "Retain this entry:" + item.id)
                            item.selected = true
                            item.rank = position++
                            selectedList.add(item)
                            addSelectedShortcut(item)
                        } else {
                            item.selected = false
                        }
                    }
                    shortcutListViewModel.setShortcuts(list, ShortcutType.TOOLS)
                }
            }
            if (shortcutListViewModel.getShortcutsLiveData(ShortcutType.CONTACT) != null) {
                if (shortcutListViewModel.getShortcutsLiveData(ShortcutType.CONTACT)!!.value != null) {
                    val list = shortcutListViewModel.getShortcutsLiveData(ShortcutType.CONTACT)!!.value
                    for (item in list!!) {
                        if (qlShortcutType != null && qlShortcutType == ShortcutType.CONTACT.ordinal &&
                                item.id == qlShortcut!!.id
                        ) {
                            MALogger.d(TAG, "Retain this entry:" + item.id)
                            item.selected = true
                            item.rank = position++
                            selectedList.add(item)
                            addSelectedShortcut(item)
                        } else {
                            item.selected = false
                        }
                    }
                    shortcutListViewModel.setShortcuts(list, ShortcutType.CONTACT)
                }
            }
            // selectedList holds the matched items; with no match it is empty and the stored
            // shortcuts are emptied too.
            ShortcutRepository.replaceShortcuts(selectedList)
        }
    }

    /**
     * Returns true only when it has just shown a new dialog; a non-empty selection, or an empty
     * one with a dialog already showing, returns false and onBackAction then exits.
     */
    private fun showNoShortcutsDialog(): Boolean {
        var alertShown = false
        if (noShortcutsDialog != null && (noShortcutsDialog)!!.isShowing()) {
            alertShown = true
        }

        MALogger.d(TAG, "No Shortcuts alert to be shown")
        if (shortcutListViewModel.selectedPosition != null && shortcutListViewModel.selectedPosition == 0 && !alertShown) {
            val featureResId = AppUtils.getFeatureNameRes(this)
            val featureName: String = resources.getString(featureResId)

            var msg = resources.run {
                String.format(
                    getString(R.string.shortcut_dialog_desc_off),
                    featureName,
                )
            }
            // Outside desktop mode the message uses the power-button variant.
            if (!DesktopModeHelper.isDesktopMode(this)) {
                msg = resources.run {
                    String.format(
                        getString(R.string.shortcut_dialog_desc_off_power),
                        featureName,
                    )
                }
            }
            var title: String
            title = resources.run {
                String.format(
                    getString(R.string.shortcut_dialog_title_off),
                    featureName,
                )
            }
            var action = getString(R.string.sp_turn_it_off_button)
            // If the feature was on when the screen opened, the dialog invites adding shortcuts:
            // positive only dismisses and negative finishes. Otherwise positive turns the feature
            // off and opens the welcome screen, and negative only dismisses.
            if (featureOn) {
                msg = resources.getString(R.string.shortcut_dd_dialog_desc_off)
                title = resources.getString(R.string.shortcut_dd_dialog_title_off)
                action = getString(R.string.sp_no_shortcuts_add_button)
            }
            noShortcutsDialog = AlertDialog.Builder(this)
                    .setMessage(capitalizeFirst(msg))
                    .setTitle(capitalizeFirst(title))
                    .setCancelable(false)
                    .setPositiveButton(action) { dialog, _ ->
                        dialog.dismiss()
                        if (!featureOn) {
                            AppUtils.setFeatureEnabled(
                                this,
                                false,
                            )
                            sendPanelStateBroadcast()
                            launchWelcomeScreen()
                        }
                    }
                    .setNegativeButton(getString(R.string.sp_no_shortcuts_warning_cancel_button)) { dialog, _ ->
                        dialog.dismiss()
                        if (featureOn) {
                            finish()
                        }
                    }
                    .create()
            noShortcutsDialog?.setCanceledOnTouchOutside(false)
            noShortcutsDialog?.show()
            return true
        } else {
            return false
        }
    }

    companion object {
        private val TAG = AppConfig.tag
        /**
         * Boolean extra that marks a launch from the edge panel.
         */
        private const val LAUNCH_ORIGIN_EXTRA = "launch_origin"
    }

    fun disabled(v: View) {}
}
