/*
 * Robolectric tests of the gesture tutorial in TryOutActivity. gesture() delivers each tutorial
 * step through a short-lived GestureActionService and then idles the main looper. The tests read
 * the current destination fragment inside the NavHostFragment and the mode held by
 * TutorialViewModel. They check the failure tip, the success view, progress to the success screen,
 * that gestures are dropped while the activity is paused, and the effect of the two success-screen
 * buttons on the double-tap setting.
 */
package com.motorola.motoedgeassistant

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.feature.DoubleTapSettings
import app.settings.TryOutActivity
import app.settings.TutorialMode
import app.settings.TutorialViewModel
import com.motorola.motofpstouch.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TutorialTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The gesture host's intent for a tutorial gesture (1 double tap, 2 swipe up, 3 swipe down). */
    private fun gesture(key: Int) {
        // Each call creates, starts and destroys a fresh service. Idling afterwards lets work the
        // service posted reach the activity.
        Robolectric.buildService(GestureActionService::class.java,
            Intent("com.motorola.motoedgeassistant.tutorial").putExtra("tutorial_action_key", key))
            .create().startCommand(0, 1).destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The primary navigation fragment of the NavHostFragment's child manager is the fragment
     * currently shown.
     */
    private fun shownFragment(activity: AppCompatActivity) =
        (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    private fun mode(activity: AppCompatActivity) =
        ViewModelProvider(activity).get(TutorialViewModel::class.java).tutorialModeData.value

    /**
     * Maps a mode to the gesture key it waits for. Both swipe-up modes use 2, and any other mode,
     * including null, uses 3.
     */
    private fun keyOf(mode: TutorialMode?) = when (mode) {
        TutorialMode.TUTORIAL_MODE_DOUBLE_TAP -> 1
        TutorialMode.TUTORIAL_MODE_SWIPE_UP, TutorialMode.TUTORIAL_MODE_SWIPE_UP_TWICE -> 2
        else -> 3
    }

    @Test
    fun welcomeScreenOpensTheTutorial() {
        val welcome = Robolectric.buildActivity(com.motorola.motoedgeassistant.ui.SettingsActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.button_right).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(TryOutActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun gesturesShowSuccessOrFailureAndCompletingReachesTheSuccessScreen() {
        val activity = Robolectric.buildActivity(TryOutActivity::class.java).setup().get()
        val root = shownFragment(activity).requireView()
        val toolTip = root.findViewById<TextView>(R.id.tool_tip)

        // A swipe while the tutorial expects a double tap shows the slow-fail header and leaves
        // the mode at double tap.
        gesture(2)
        assertEquals(View.VISIBLE, toolTip.visibility)
        assertEquals(activity.getString(R.string.try_fail_slow_header), toolTip.text.toString())
        assertEquals(TutorialMode.TUTORIAL_MODE_DOUBLE_TAP, mode(activity))

        gesture(1)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.perfect).visibility)
        // Feeds each mode's expected gesture until the view model reports completion.
        while (mode(activity) != TutorialMode.TUTORIAL_MODE_COMPLETE) {
            gesture(keyOf(mode(activity)))
        }
        // Advances the clock one second so navigation posted with a delay reaches the success
        // destination.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("FragmentTrySuccess",
            activity.supportFragmentManager.primaryNavigationFragment!!.let {
                (it as NavHostFragment).navController.currentDestination!!.label })
        assertFalse(DoubleTapSettings.isInTutorialMode(app))
    }

    @Test
    fun gestureWhileTutorialModeIsOffIsDiscarded() {
        val controller = Robolectric.buildActivity(TryOutActivity::class.java).setup()
        val root = shownFragment(controller.get()).requireView()
        // Pausing the activity must make the next gesture a no-op: the perfect view stays GONE and
        // the mode is unchanged.
        controller.pause()
        gesture(1)
        assertEquals(View.GONE, root.findViewById<View>(R.id.perfect).visibility)
        assertEquals(TutorialMode.TUTORIAL_MODE_DOUBLE_TAP, mode(controller.get()))
    }

    @Test
    fun successScreenTurnsOnOrCloses() {
        // The persistent service stays bound across both rounds and is unbound after the loop.
        val service = Robolectric.buildService(EAPersistantService::class.java).create().bind()
        for (button in listOf(R.id.button_left, R.id.button_right)) {
            val activity = Robolectric.buildActivity(TryOutActivity::class.java).setup().get()
            val host = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
            host.navController.navigate(R.id.FragmentTrySuccess)
            shadowOf(Looper.getMainLooper()).idle()
            shownFragment(activity).requireView().findViewById<View>(button).performClick()
            assertTrue(activity.isFinishing)
            // Each button finishes the activity. Double tap ends up enabled only after the right
            // button.
            assertEquals(button == R.id.button_right, DoubleTapSettings.isDoubleTapEnabled(app))
        }
        service.unbind()
    }
}
