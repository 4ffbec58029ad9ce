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
import com.motorola.motoedgeassistant.ui.ActionSettingsActivity
import com.motorola.motoedgeassistant.ui.SettingsActivityEdge
import com.motorola.motoedgeassistant.ui.TransientActivity
import com.motorola.motofpstouch.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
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

    private fun featureOn() = prefs.edit().putBoolean("is_double_tap_enabled", true).commit()

    private fun nextStarted() = shadowOf(app).nextStartedActivity


    @Test
    fun trampolinesForwardToTheSettingsScreen() {
        Robolectric.buildActivity(SettingsActivityEdge::class.java).setup()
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


}
