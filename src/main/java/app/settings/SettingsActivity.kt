/*
 * Settings screen for the double-tap feature, which lets the user toggle swipe and vibration and
 * guards leaving with swipe off and no shortcuts. onCreate loads stored values into the switches
 * and registers the preference listener that onDestroy removes. onClick flips the stored value and
 * its switch together. Back and up show a turn-off dialog in that case, and onStop turns the
 * feature off outright unless openShortCut set shortcutOpened, which onResume clears. onResume
 * records the display id that dims and blocks the position entry off the default display.
 */
package app.settings

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Display
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceManager
import app.device.DesktopModeHelper as DeviceDesktopModeHelper
import app.feature.DoubleTapSettings
import app.feature.TutorialResources
import app.torvalix.AppFeatureHelper
import app.shortcuts.ui.ShortcutsActivity
import binding.SettingsActionBinding
import com.motorola.motofpstouch.R
import desktopmode.DesktopModeHelper
import app.util.Logger
import shortcut.AppUtils
import shortcut.ShortcutBundleProvider

class SettingsActivity: SettingsBaseActivity(), View.OnClickListener {
    private lateinit var switchSwipe: Switch
    private lateinit var switchVibFeedback: Switch
    private lateinit var switchSwipeLayout: LinearLayout
    private lateinit var switchVibLayout: LinearLayout
    private lateinit var positionLayout: LinearLayout
    private lateinit var binding: SettingsActionBinding
    /**
     * Last welcome dialog built, kept so showWelcomeDialog can skip building a second one while it
     * is showing and onStop can close it before finishing.
     */
    private var dialog: AlertDialog? = null
    /**
     * True from openShortCut until the next onResume, so stopping because the shortcuts screen
     * covers this one does not turn the feature off.
     */
    private var shortcutOpened = false
    /**
     * Set in each onResume and read by positionOnclick; it stays 0 until the first onResume.
     */
    private var displayId = 0

    companion object {
        private val TAG = SettingsActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsActionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Paired with the unregister call in onDestroy, so preference changes reach
        // onSharedPreferenceChanged only while the activity exists.
        PreferenceManager.getDefaultSharedPreferences(this)
            .registerOnSharedPreferenceChangeListener(this)

        setupHeader(R.string.button_setting, -1)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Only the swipe section's container is hidden; switchSwipe is still bound below, because
        // onBackPressed, onOptionsItemSelected and onStop read it.
        if (AppFeatureHelper.shouldHideSwipeGesture(this)) {
            findViewById<ConstraintLayout>(R.id.layout_swipe_settings).visibility = View.GONE
        }
        if (!DeviceDesktopModeHelper.isDesktopModeSupported(this)) {
            hideActionBarViews()
        }
        findViewById<TextView>(R.id.action_summary).setText(TutorialResources.getActionDescRes())
        switchSwipe = findViewById(R.id.switch_swipe)
        // Both switches start from stored settings. After this, onClick changes them together with
        // the stored value.
        switchSwipe.isChecked = DoubleTapSettings.isSwipeEnabled(this)
        switchSwipeLayout = findViewById(R.id.swipe_layout)
        // The whole row takes the click, and its id picks the onClick branch. A tap on the switch
        // itself is not routed through this listener.
        switchSwipeLayout.setOnClickListener(this)

        switchVibFeedback = findViewById(R.id.switch_vibrate)
        switchVibFeedback.isChecked = DoubleTapSettings.isVibrationEnabled(this)
        switchVibLayout = findViewById(R.id.layout_switch_vibrate)
        switchVibLayout.setOnClickListener(this)
        // Kept so onResume can dim this entry on a non-default display.
        positionLayout = findViewById(R.id.position_item)
    }

    private fun hideActionBarViews() {
        Logger.log(TAG, "Hiding actionbar visibility ")
        binding.titleActionBar.root.visibility = View.GONE
        binding.actionBarPosition.root.visibility = View.GONE
        binding.titleAction.root.visibility = View.GONE
    }

    override fun onBackPressed() {
        // With swipe off and no shortcuts, back opens the turn-off dialog instead of leaving.
        // Otherwise normal back navigation runs.
        if (!switchSwipe.isChecked && AppUtils.isShortcutListEmpty(this)) {
            showWelcomeDialog(this)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.swipe_layout -> {
                // The new value is the negation of the stored one, not of the switch, so switch
                // and storage always end equal. For example, stored true gives switch false and
                // stored false.
                val swipeEnabled = DoubleTapSettings.isSwipeEnabled(this)
                switchSwipe.isChecked = !swipeEnabled
                DoubleTapSettings.setSwipeEnabled(this, !swipeEnabled)
            }

            R.id.layout_switch_vibrate -> {
                val vibrationEnabled = DoubleTapSettings.isVibrationEnabled(this)
                switchVibFeedback.isChecked = !vibrationEnabled
                DoubleTapSettings.setVibrationEnabled(this, !vibrationEnabled)
            }

            else -> { /* NOP */
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        PreferenceManager.getDefaultSharedPreferences(this)
            .unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Shows the dialog under the same condition as onBackPressed. The item is still passed
            // to super afterwards, and its result is returned.
            android.R.id.home -> if (!switchSwipe.isChecked && AppUtils.isShortcutListEmpty(this)) {
                showWelcomeDialog(this)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        Logger.log(TAG, "onResume")
        // Coming back to the front clears the flag, so a later onStop can turn the feature off
        // again.
        shortcutOpened = false
        if (!DoubleTapSettings.isDoubleTapEnabled(this)) {
            Logger.debug(TAG, "Finish on feature OFF")
            // finish() does not end this method; the rest of onResume still runs.
            finish()
        }
        // Recorded on every resume, since the activity may now be on a different display than when
        // it was created.
        this.displayId = display!!.displayId
        if (this.displayId != Display.DEFAULT_DISPLAY) {
            // 0.38 alpha only dims the entry. The click itself is refused in positionOnclick
            // through the same displayId check.
            positionLayout.alpha = 0.38F
        }
        super.onResume()
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        if (key!=null) {
            // Only the desktop-mode key is handled. If an external desktop display is present, the
            // activity closes and its task is removed. Null keys and other keys do nothing.
            if (key == "is_desktop_mode") {
                if (DesktopModeHelper.hasExternalDisplay(this)) {
                    Logger.log(TAG, "Finish the activity in desktop mode")
                    finishAndRemoveTask()
                    return
                }
            }
        }
    }

    override fun onStop() {
        Logger.log(TAG, "onStop")
        // All three conditions must hold: swipe off, no shortcuts, and not stopped by
        // openShortCut. Then a toast is shown, the feature is stored off, any open dialog is
        // closed and the activity finishes.
        if (!switchSwipe.isChecked && AppUtils.isShortcutListEmpty(this) && !shortcutOpened) {
            Logger.log(TAG, "Turn OFF- Onstop")
            val rawTemplate = resources.getString(R.string.toast_feature_off)
            // The toast template is filled with the feature name string whose id comes from
            // AppUtils.getResIdFeature.
            val message = String.format(
                rawTemplate,
                resources.getString(AppUtils.getResIdFeature(this))
            )
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            DoubleTapSettings.saveDoubleTapState(this, false)
            // An open welcome dialog is closed before finish, so it does not stay attached to a
            // finishing activity.
            dialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
            finish()
        }
        super.onStop()
    }

    fun openShortCut(view: View?) {
        // When no bundle is available nothing happens and shortcutOpened stays false. Otherwise
        // the bundle goes to ShortcutsActivity as extras.
        ShortcutBundleProvider.getBundle(this)?.let { cfg: Bundle ->
            Logger.log(TAG, "openShortCut")
            shortcutOpened = true
            val intent = Intent(this, ShortcutsActivity::class.java)
            intent.putExtras(cfg)
            startActivity(intent)
        }
    }

    fun positionOnclick(view: View?) {
        Logger.log(TAG, "positionOnclick")
        // On a non-default display the user only gets a toast, matching the dimmed entry set in
        // onResume.
        if (displayId != Display.DEFAULT_DISPLAY) {
            Toast.makeText(this, resources.getString(R.string.desktop_toast), Toast.LENGTH_SHORT)
                .show()
            return
        }

        val intent = Intent()
        intent.setClassName(
            packageName,
            "com.motorola.motoedgeassistant.ui.ActionBarPositionActivity"
        )
        // The target is named by class within this package. If it is absent from the build, the
        // launch failure is only logged.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.log(TAG, "ActionBarPositionActivity not available for this apk")
        }
    }

    /**
     * Shows dialog box when user tries to leave the settings activity with shortcuts empty.
     *
     * @param context the context the dialog is shown in
     */
    private fun showWelcomeDialog(context: Context) {
        // A dialog already showing is left as is, so repeated back presses do not stack dialogs.
        dialog?.let {
            if (it.isShowing) {
                // Don't recreate the dialog if it's already being displayed
                return
            }
        }
        // The dialog can be closed neither by back nor by outside touch, so the user must pick a
        // button. Turn-off stores the feature off and restarts at SettingsNavActivity. Cancel only
        // closes the dialog and stays on this screen.
        dialog = AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.welcome_dialog_desc_off))
            .setTitle(context.getString(R.string.welcome_dialog_title_off))
            .setCancelable(false)
            .setPositiveButton(
                context.getString(R.string.sp_turn_off_button)
            ) { dialogInterface, _ ->
                DoubleTapSettings.saveDoubleTapState(context, false)
                dialogInterface.dismiss()
                // The task is removed first. FLAG_ACTIVITY_NEW_TASK then starts SettingsNavActivity
                // in a task of its own.
                finishAndRemoveTask()
                Logger.log(TAG, "open welcome")
                val intent = Intent(context, SettingsNavActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
            }
            .setNegativeButton(
                context.getString(R.string.sp_no_shortcuts_warning_cancel_button)
            ) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .create()
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }
}
