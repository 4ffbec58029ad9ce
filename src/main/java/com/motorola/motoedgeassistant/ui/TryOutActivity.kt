/*
 * Hosts the tutorial's try-out screens and reports each gesture from TutorialManager back to the
 * shown FragmentTry. Tracking starts in onResume and stops in onPause, with this activity passed
 * as the callback. A matching gesture goes to handleResult, which shows success or a mode-specific
 * failure message. When the view model's mode becomes complete, the activity waits one second and
 * then navigates to the success screen. It also listens to default shared preferences and closes
 * itself once desktop mode is switched on.
 */
package com.motorola.motoedgeassistant.ui

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager
import com.motorola.motoedgeassistant.GestureResult
import com.motorola.motoedgeassistant.observer.TutorialCallback
import com.motorola.motoedgeassistant.executor.TutorialManager
import com.motorola.motoedgeassistant.receiver.DesktopModeReceivers
import app.feature.DoubleTapSettings
import com.motorola.motoedgeassistant.ui.fragment.FragmentTry
import com.motorola.motofpstouch.R
import app.util.Logger
import app.util.AppConfig
import app.settings.TutorialMode
import app.settings.TutorialViewModel
import org.koin.android.ext.android.inject

/**
 * A gesture reported by TutorialManager counts only when it matches the mode held in
 * viewModel.tutorialModeData. Any other gesture is ignored.
 */
class TryOutActivity : AppCompatActivity(), TutorialCallback,
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * This field and navController are set in onCreate only when the host fragment is found.
     * onResume reads navController, so a missing host fragment makes it throw.
     */
    private lateinit var navHostFragment: NavHostFragment
    private lateinit var navController: NavController
    /**
     * Set in onResume only while FragmentTry is the shown destination. handleResult relies on it
     * being set by then.
     */
    private lateinit var fragmentTry: FragmentTry
    private val tutorialManager: TutorialManager by inject()
    /**
     * Created lazily on first use. ViewModelProvider keeps the same instance across configuration
     * changes, so the tutorial mode survives them.
     */
    private val viewModel: TutorialViewModel by lazy {
        ViewModelProvider(this).get(TutorialViewModel::class.java)
    }

    override fun onSwipeUp(result: GestureResult?) {
        Logger.info(AppConfig.tag, "Swipe up on TryItOutMode")
        if (viewModel.tutorialModeData.value == TutorialMode.TUTORIAL_MODE_SWIPE_UP ||
            viewModel.tutorialModeData.value == TutorialMode.TUTORIAL_MODE_SWIPE_UP_TWICE
        ) {
            handleResult(result)
        }
    }

    override fun onSwipeDown(result: GestureResult?) {
        Logger.info(AppConfig.tag, "Swipe down on TryItOutMode")

        if (viewModel.tutorialModeData.value == TutorialMode.TUTORIAL_MODE_SWIPE_DOWN ||
            viewModel.tutorialModeData.value == TutorialMode.TUTORIAL_MODE_SWIPE_DOWN_TWICE
        ) {
            handleResult(result)
        }
    }

    override fun onDoubleTap(result: GestureResult?) {
        Logger.info(AppConfig.tag, "Double tap on TryItOutMode")
        if (viewModel.tutorialModeData.value == TutorialMode.TUTORIAL_MODE_DOUBLE_TAP) {
            handleResult(result)
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the night mode is in place when the delegate creates the
        // activity.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        super.onCreate(savedInstanceState)
        window.statusBarColor = resources.getColor(R.color.status_bar, null)
        Logger.info(AppConfig.tag, "OnCreate")
        setContentView(R.layout.activity_try_out)
        // Paired with the unregister call in onDestroy.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this)
        (supportFragmentManager.findFragmentById(R.id.all_navigation_host_fragment_try) as NavHostFragment?)?.let { fragment ->
            navHostFragment = fragment
            navController = navHostFragment.navController
            viewModel.tutorialModeData
                .observe(this, Observer { tutorialMode ->
                    if (tutorialMode == TutorialMode.TUTORIAL_MODE_COMPLETE) {
                        // Handler() posts to this thread's looper. Each completion schedules its
                        // own navigation after 1000 ms.
                        Handler().postDelayed({ navigateToTrySuccess() }, 1000)
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        Logger.info(AppConfig.tag, "OnPause")
        // Stopping on every pause means tracking only runs while the screen is resumed. onResume
        // starts it again.
        stopTracking()
    }

    override fun onResume() {
        super.onResume()
        Logger.info(AppConfig.tag, "onResume")

        val destination = navController.currentDestination

        // The tutorial restarts only for a labelled destination other than "FragmentTrySuccess".
        // tutorialModeData must hold a value here, or the `!!` throws.
        if (destination?.label != null && destination.label != "FragmentTrySuccess") {
            // The same `this` is passed as context and callback, matching the stop call in
            // stopTracking.
            tutorialManager.start(this, this, viewModel.tutorialModeData.value!!)
        }

        val mNavHostFragment =
            supportFragmentManager.primaryNavigationFragment as NavHostFragment

        // The hint check runs only while FragmentTry is the current child destination.
        if (mNavHostFragment.childFragmentManager.primaryNavigationFragment is FragmentTry) {
            fragmentTry =
                mNavHostFragment.childFragmentManager.primaryNavigationFragment as FragmentTry

            // The flag is cleared before the message is shown, so the hint appears only once.
            if (DoubleTapSettings.isDoubleTapHintEnabled(applicationContext)) {
                DoubleTapSettings.setDoubleTapHintEnabled(applicationContext, false)
                fragmentTry.showMessage(getString(R.string.double_tap_hint))
            }
        }

    }

    override fun onSharedPreferenceChanged(sp: SharedPreferences?, key: String?) {
        // Only a change to "is_desktop_mode" is checked, and the activity closes only when desktop
        // mode is now on. Switching it off leaves the activity open.
        if (key != null && key == "is_desktop_mode" && DesktopModeReceivers.isDesktopMode(this)) {
            Logger.info(AppConfig.tag,"Finish the activity in desktop mode")
            finishAndRemoveTask()
        }
    }

    /**
     * Double tap gets the slow header. Both swipe-up modes get the swipe-up error. Every other
     * mode, for example TUTORIAL_MODE_SWIPE_DOWN_TWICE, falls to the swipe-down error.
     */
    private fun getFailureMessage(): String {
        return if (viewModel.tutorialModeData.value == TutorialMode.TUTORIAL_MODE_DOUBLE_TAP) {
            getString(R.string.try_fail_slow_header)
        } else {
            getString(
                if (viewModel.tutorialModeData.value == TutorialMode.TUTORIAL_MODE_SWIPE_UP ||
                    viewModel.tutorialModeData.value == TutorialMode.TUTORIAL_MODE_SWIPE_UP_TWICE
                ) {
                    R.string.try_out_swipe_up_error
                } else {
                    R.string.try_out_swipe_down_error
                }
            )
        }
    }

    private fun navigateToTrySuccess() {
        // Tracking stops first, so no further gestures arrive during the move to success.
        stopTracking()
        (supportFragmentManager.primaryNavigationFragment as NavHostFragment)
            .childFragmentManager
            .primaryNavigationFragment?.let {
                // Navigation happens only from FragmentTry. When another fragment, such as the
                // success screen, is already shown, a later completion does nothing.
                if (it is FragmentTry) {
                    navController.navigate(R.id.FragmentTrySuccess, null)
            }
        }
    }

    private fun handleResult(result: GestureResult?) {
        if (result != null) {
            // A null result, or a result other than SUCCESS or ERROR, changes nothing on screen.
            when (result) {
                GestureResult.SUCCESS -> {
                    fragmentTry.showSuccess()
                }

                GestureResult.ERROR -> {
                    fragmentTry.showMessage(getFailureMessage())
                }

                else -> {
                }
            }
        }
    }

    private fun stopTracking() {
        tutorialManager.stop(this, this)
    }
}
