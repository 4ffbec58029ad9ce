package app.settings

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager

import app.feature.DoubleTapSettings

import com.motorola.motoedgeassistant.ui.fragment.FragmentTry

import com.motorola.motofpstouch.R

import desktopmode.DesktopModeHelper

import app.util.Logger

import app.util.TRY_OUT_TAG
import com.motorola.motoedgeassistant.GestureResult
import com.motorola.motoedgeassistant.executor.TutorialManager
import com.motorola.motoedgeassistant.observer.TutorialCallback

import org.koin.android.ext.android.inject

class TryOutActivity : AppCompatActivity(),
    TutorialCallback, SharedPreferences.OnSharedPreferenceChangeListener {
    private val viewModel by lazy { ViewModelProvider(this).get(TutorialViewModel::class.java) }
    private val tutorialManager by
        inject<TutorialManager>()

    private val handler = Handler(Looper.getMainLooper())
    private val toSuccess = Runnable { navigateToSuccess() }
    private lateinit var navController: NavController

    override fun onDoubleTap(result: GestureResult?) = handleResult(result)

    override fun onSwipeUp(result: GestureResult?) = handleResult(result)

    override fun onSwipeDown(result: GestureResult?) = handleResult(result)

    /**
     * A success moves the try screen on to the next gesture; an error shows the failure text of
     * the gesture expected.
     */
    private fun handleResult(result: GestureResult?) {
        val tryFragment = (supportFragmentManager.primaryNavigationFragment as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as? FragmentTry ?: return
        when (result) {
            GestureResult.SUCCESS -> tryFragment.showSuccess()
            GestureResult.ERROR -> tryFragment.showMessage(getString(
                when (viewModel.tutorialModeData.value) {
                    TutorialMode.TUTORIAL_MODE_DOUBLE_TAP -> R.string.try_fail_slow_header
                    TutorialMode.TUTORIAL_MODE_SWIPE_UP,
                    TutorialMode.TUTORIAL_MODE_SWIPE_UP_TWICE -> R.string.try_out_swipe_up_error
                    else -> R.string.try_out_swipe_down_error
                }))
            null -> {}
        }
    }

    /**
     * Back closes the whole activity without popping the navigation back stack.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        Logger.log(TRY_OUT_TAG, "OnCreate")
        setContentView(R.layout.activity_try_out)
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // We need to listen for desktop mode supported preference changes to finish this activity
        // when the desktop mode is turned on
        sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        val navHostFragment =
            supportFragmentManager.findFragmentById(
                R.id.all_navigation_host_fragment_try) as NavHostFragment?
                ?: return
        navController = navHostFragment.navController
        viewModel.tutorialModeData.observe(this){ state ->
            if (state == TutorialMode.TUTORIAL_MODE_COMPLETE) {
                // Navigate to "success" a second after the tutorial is completed. onDestroy
                // cancels it; a recreated activity observes the completion and posts it again.
                handler.postDelayed(toSuccess, 1000L)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(toSuccess)
        PreferenceManager.getDefaultSharedPreferences(this)
            .unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Stops tracking the tutorial: unregisters this screen and turns tutorial mode off.
     */
    private fun stopTracking() {
        // The activity is passed both as context and as the TutorialCallback.
        tutorialManager.stop(this, this)
    }

    override fun onPause() {
        super.onPause()
        Logger.log(TRY_OUT_TAG, "OnPause")
        // Tracking stops on every pause, and again before navigating to success.
        stopTracking()
    }

    override fun onResume() {
        super.onResume()
        Logger.log(TRY_OUT_TAG, "onResume")
        // If we are not on the "success" screen (i.e. we are on one of the tutorial stage
        // screens), we start tracking the tutorial.
        if(navController.currentDestination?.label?.equals("FragmentTrySuccess") == false){
            // Non-null because tutorialModeData is seeded on creation.
            tutorialManager.start(this, this, viewModel.tutorialModeData.value!!)
        }
        // Clear the first launch flag while the try fragment is shown.
        val fragment = supportFragmentManager
            .primaryNavigationFragment as NavHostFragment
        if (fragment.childFragmentManager.primaryNavigationFragment is FragmentTry) {
            // Clears the first-launch flag once the try fragment is shown on resume.
            if(DoubleTapSettings.isFirstLaunchTryout(applicationContext)) {
                DoubleTapSettings.setFirstLaunchTryout(applicationContext, false)
            }
        }
    }

    /**
     * Navigate to the "success" screen.
     */
    private fun navigateToSuccess() {
        stopTracking()
        val currentFragment = supportFragmentManager.primaryNavigationFragment as NavHostFragment
        // Navigates only while the try fragment is current, so a repeated completion cannot
        // navigate to success twice.
        if(currentFragment.childFragmentManager.primaryNavigationFragment is FragmentTry){
            navController.navigate(R.id.FragmentTrySuccess)
        }
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        when (key) {
            "is_desktop_mode" -> {
                // The activity closes only when an external display is present, and the task is
                // removed too.
                if (DesktopModeHelper.hasExternalDisplay(this)) {
                    Logger.log(TRY_OUT_TAG, "Finish the activity in desktop mode")
                    finishAndRemoveTask() //Clears the activity history
                }
            }
        }
    }
}
