/*
 * Robolectric tests of the app's start path, driven through LaunchApp. They check that a launcher
 * tap shows the settings screen with the stored double-tap state, that opening settings updates
 * the checkin counters, and that an enable-double-tap intent sent to the open settings screen
 * restarts it. After each test, LaunchApp.endProcess releases what the bound persistent service
 * registered, so the next test in the shared process starts clean.
 */
package app.start

import android.content.Intent
import androidx.preference.PreferenceManager
import app.checkin.CheckinKeys
import app.checkin.CheckinPrefs
import app.settings.SettingsNavActivity
import com.motorola.motoedgeassistant.InitApplication
import com.motorola.motofpstouch.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun release() = LaunchApp.endProcess(app)

    @Test
    fun launcherTapShowsTheSettingsScreenWithTheStoredState() {
        // Checks that the custom application class ran and started the Koin global context before
        // any screen opens.
        assertTrue(app is InitApplication && GlobalContext.getOrNull() != null)
        val title = app.getString(R.string.action_title)
        // With the switch text empty, screen() still emits "[switch off] " with a trailing space.
        // Settings is disabled while the stored flag is off.
        assertEquals(listOf(title, app.getString(R.string.welcome_desc),
            app.getString(R.string.use_power_touch_label, title), "[switch off] ",
            "[button, disabled] Settings", "[button] Try it out"), LaunchApp.screen(LaunchApp.launch()))

        // commit() writes synchronously, so the second launch reads true. bindService() returns
        // early because boundIn is still this application.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_double_tap_enabled", true).commit()
        val screen = LaunchApp.screen(LaunchApp.launch())
        assertTrue(screen.toString(), "[switch on] " in screen && "[button] Settings" in screen)
    }

    @Test
    fun settingsOpensAreCountedBySource() {
        LaunchApp.launch()
        Robolectric.buildActivity(SettingsNavActivity::class.java).setup()
        // One launch plus one direct build of SettingsNavActivity must leave each of the two
        // counters at exactly 1.
        assertEquals(1, CheckinPrefs.getInt(app, CheckinKeys.HOME_SETTINGS_OPEN))
        assertEquals(1, CheckinPrefs.getInt(app, CheckinKeys.DIRECT_SETTINGS_OPEN))
    }

    @Test
    fun enableDoubleTapIntentRestartsTheOpenScreen() {
        val screen = Robolectric.buildActivity(SettingsNavActivity::class.java).setup()
        val intent = Intent(app, SettingsNavActivity::class.java).putExtra("enable_double_tap", true)
        // filterEquals ignores extras, so this only proves that an intent for the same class was
        // started after the running screen began finishing.
        screen.newIntent(intent)
        assertTrue(screen.get().isFinishing)
        assertTrue(shadowOf(app).nextStartedActivity.filterEquals(intent))
    }
}
