/*
 * Robolectric tests of the settings screens: the welcome screen's feature switch, the action
 * settings rows, the dialog and toast shown when the feature is left on with no shortcuts, the
 * Java twin and trampoline activities, the license dialog and closing on desktop mode. Each test
 * binds the app's service first and ends the process afterwards. State passes through the default
 * shared preferences, which featureOn seeds directly. A screen opened by a click is followed by
 * taking the next started intent from the shadow application and building the activity from it.
 */
package app.settings

import android.app.AlertDialog
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import app.checkin.CheckinKeys
import app.checkin.CheckinPrefs
import app.feature.DoubleTapSettings
import app.start.LaunchApp
import app.torvalix.AppFeatureHelper
import com.motorola.motoedgeassistant.ui.ActionSettingsActivity
import com.motorola.motoedgeassistant.ui.SettingsActivityEdge
import com.motorola.motoedgeassistant.ui.TransientActivity
import com.motorola.motofpstouch.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowToast
import com.motorola.motoedgeassistant.ui.SettingsActivity as WelcomeTwin

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Sets only the stored flag and opens no screen.
     */
    private fun featureOn() = prefs.edit().putBoolean("is_double_tap_enabled", true).commit()

    /**
     * Each call takes the returned intent off the shadow's queue, so a second call gets the
     * following start.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Before
    fun bind() = LaunchApp.bindService()

    @After
    fun release() = LaunchApp.endProcess(app)

    @Test
    fun welcomeSwitchTurnsTheFeatureOnAndOff() {
        val welcome = LaunchApp.launch()
        val row = welcome.findViewById<View>(R.id.setting_id)
        row.performClick()
        assertTrue(DoubleTapSettings.isDoubleTapEnabled(app) && DoubleTapSettings.isDoubleTapEnabledOnce(app))
        assertTrue(welcome.findViewById<Switch>(R.id.enabled_box).isChecked)
        // button_left, the way into action settings, shows only while the feature is on.
        assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.button_left).visibility)
        row.performClick()
        assertFalse(DoubleTapSettings.isDoubleTapEnabled(app))
        assertEquals(View.GONE, welcome.findViewById<View>(R.id.button_left).visibility)
    }

    @Test
    fun anEnableRequestTurnedOffStaysOffWhenTheWelcomeScreenIsRecreated() {
        AppFeatureHelper.openDoubleTapSettings(app)
        // The helper's started intent carries the enable request, and building the welcome screen
        // from it turns the feature on.
        val welcome = Robolectric.buildActivity(SettingsNavActivity::class.java, nextStarted()).setup()
        assertTrue(DoubleTapSettings.isDoubleTapEnabled(app))
        welcome.get().findViewById<View>(R.id.setting_id).performClick()
        // Recreation delivers the same intent again, which must not turn the feature back on after
        // the user switched it off.
        welcome.recreate()
        assertFalse(DoubleTapSettings.isDoubleTapEnabled(app))
        assertFalse(welcome.get().findViewById<Switch>(R.id.enabled_box).isChecked)
    }

    @Test
    fun actionSettingsFromWelcomeFlipsSwipeAndVibration() {
        featureOn()
        LaunchApp.launch().findViewById<View>(R.id.button_left).performClick()
        val screen = Robolectric.buildActivity(SettingsActivity::class.java, nextStarted()).setup().get()
        // For each pair, clicking the row flips its switch, and the checkin value records the new
        // state as 1 for on and 0 for off.
        for ((row, switch, key) in listOf(Triple(R.id.swipe_layout, R.id.switch_swipe, CheckinKeys.swipeKey),
            Triple(R.id.layout_switch_vibrate, R.id.switch_vibrate, CheckinKeys.vibrationKey))) {
            val before = screen.findViewById<Switch>(switch).isChecked
            screen.findViewById<View>(row).performClick()
            assertEquals(!before, screen.findViewById<Switch>(switch).isChecked)
            assertEquals(if (before) 0 else 1, CheckinPrefs.getInt(app, key))
        }
        // Each switch flipped once, so swipe started off and vibration started on.
        assertTrue(DoubleTapSettings.isSwipeEnabled(app) && !DoubleTapSettings.isVibrationEnabled(app))
    }

    @Test
    fun leavingWithNothingToOpenTurnsTheFeatureOff() {
        featureOn()
        // An empty shortcut list with the feature on prompts the dialog; res_id_feature chooses
        // the feature name used in the toast.
        prefs.edit().putBoolean("is_shortcut_list_empty", true).putInt("res_id_feature", R.string.action_title).commit()
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        screen.get().onBackPressed()
        // Confirming turns the feature off, finishes the screen and starts the welcome screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(screen.get().mainLooper).idle()
        assertFalse(DoubleTapSettings.isDoubleTapEnabled(app))
        assertTrue(screen.get().isFinishing)
        assertEquals(SettingsNavActivity::class.java.name, nextStarted().component?.className)

        featureOn()
        // With the list still marked empty, leaving by pause and stop alone shows a toast naming
        // the feature and turns it off.
        Robolectric.buildActivity(SettingsActivity::class.java).setup().pause().stop()
        assertEquals(app.getString(R.string.toast_feature_off, app.getString(R.string.action_title)),
            ShadowToast.getTextOfLatestToast())
        assertFalse(DoubleTapSettings.isDoubleTapEnabled(app))
    }

    @Test
    fun upAsksBeforeTurningOffWithNothingToOpenElseGoesBack() {
        featureOn()
        LaunchApp.launch().findViewById<View>(R.id.button_left).performClick()
        val intent = nextStarted()
        prefs.edit().putBoolean("is_shortcut_list_empty", true).commit()
        val screen = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        assertNotNull(screen.findViewById<Toolbar>(R.id.toolbar).navigationIcon)
        shadowOf(screen).clickMenuItem(android.R.id.home)
        // With the list empty, up shows the dialog and keeps the screen open; with shortcuts
        // present, up simply finishes.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing && !screen.isFinishing)

        prefs.edit().putBoolean("is_shortcut_list_empty", false).commit()
        val other = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        shadowOf(other).clickMenuItem(android.R.id.home)
        assertTrue(other.isFinishing)
    }

    @Test
    fun javaTwinsShowTheirScreens() {
        featureOn()
        val action = Robolectric.buildActivity(ActionSettingsActivity::class.java).setup().get()
        // Lets the action screen's posted work run before its summary is read.
        shadowOf(action.mainLooper).idleFor(Duration.ofMillis(100))
        assertEquals(app.getString(R.string.action_desc), action.findViewById<TextView>(R.id.action_summary).text)
        val welcome = Robolectric.buildActivity(WelcomeTwin::class.java).setup().get()
        assertTrue(welcome.findViewById<Switch>(R.id.enabled_box).isChecked)
        // Opening the Java welcome screen directly counts one direct settings open.
        assertEquals(1, CheckinPrefs.getInt(app, CheckinKeys.DIRECT_SETTINGS_OPEN))
    }

    @Test
    fun trampolinesForwardToTheSettingsScreen() {
        Robolectric.buildActivity(SettingsActivityEdge::class.java).setup()
        // The edge trampoline forwards with launch_from set; the entry activity with the
        // overlay-notification extra opens the system overlay permission screen.
        assertTrue(nextStarted().run { component?.className == WelcomeTwin::class.java.name && getBooleanExtra("launch_from", false) })
        Robolectric.buildActivity(TransientActivity::class.java).setup()
        assertEquals(WelcomeTwin::class.java.name, nextStarted().component?.className)
        Robolectric.buildActivity(EntryActivity::class.java,
            Intent().putExtra("from_overlay_notification", true)).setup()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().action)
    }

    @Test
    fun licenseDialogOpensFromTheMenu() {
        val screen = LaunchApp.launch()
        shadowOf(screen.mainLooper).idle()
        assertTrue(screen.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.license_menu_entry, 0))
        shadowOf(screen.mainLooper).idle()
        assertNotNull((screen as SettingsNavActivity).supportFragmentManager.findFragmentByTag("LicenseDialog"))
    }

    @Test
    fun desktopModeClosesTheScreens() {
        featureOn()
        val screens = listOf(LaunchApp.launch(), Robolectric.buildActivity(SettingsActivity::class.java).setup().get())
        // A large extra display plus the desktop-mode preference is expected to finish every open
        // settings screen.
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp")
        prefs.edit().putBoolean("is_desktop_mode", true).commit()
        assertTrue(screens.all { it.isFinishing })
    }
}
