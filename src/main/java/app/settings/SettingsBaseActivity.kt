/*
 * Base for the settings screens. setupHeader fills the header text, installs the toolbar as the
 * action bar and, when an external display is present, draws edge to edge. The options menu opens
 * a license dialog or the privacy policy. Up navigation acts as back. The class declares the
 * shared preference listener, so a subclass must supply onSharedPreferenceChanged and register
 * itself. It must also set a layout holding title_text, desc_text and toolbar before calling
 * setupHeader.
 */
package app.settings

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

import desktopmode.DesktopModeHelper

import com.motorola.motofpstouch.R

import app.util.Logger
import app.util.SETTINGS_TAG

abstract class SettingsBaseActivity : AppCompatActivity(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        /**
         * Keeps the view's left and right padding and sets its top and bottom to the system bar
         * insets. For example, a 24 px status bar and a 48 px navigation bar give a top padding of
         * 24 and a bottom padding of 48. It returns the insets it received.
         */
        private fun applySystemBarPadding(view: View, insets: WindowInsets): WindowInsets {
            insets.getInsets(WindowInsets.Type.systemBars()).let { barsInsets ->
                view.setPadding(view.paddingLeft, barsInsets.top, view.paddingRight, barsInsets.bottom)
            }

            return insets
        }
    }

    /**
     * If no app handles the action, the exception is caught and logged and nothing opens. The
     * slide transition is applied only after a successful start.
     */
    private fun showPrivacyPolicy(){
        try {
            val intent = Intent("com.motorola.intent.action.MOTOROLA_FULL_PRIVACY_POLICY")
            intent.putExtra("topic_id", "umoto")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            overridePendingTransition(R.anim.splash_slide_in_anim_set,
                R.anim.splash_slide_out_anim_set)
        } catch (e: ActivityNotFoundException) {
            Logger.error(SETTINGS_TAG, "Moto privacy app is not installed")
        }
    }

    class LicenseDialogFragment : DialogFragment() {
        /**
         * Any press of the positive button dismisses the dialog; whichButton is not used.
         */
        private fun dismissDialog(dialog: DialogInterface, whichButton: Int) {
            dialog.dismiss()
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The WebView is built only while the fragment is attached to an activity. Otherwise
            // the view is null and the dialog shows just the title and the OK button.
            val licenseView: View? = this.activity?.let { WebView(it).apply {
                loadUrl(resources.getString(R.string.license_file_uri))
            } }
            return AlertDialog.Builder(activity)
                 .setTitle(getString(R.string.licenses_title)).setView(licenseView)
                 .setPositiveButton(android.R.string.ok) { dialog, whichButton ->
                    dismissDialog(
                        dialog, whichButton
                    )
                }
                .create()
        }
    }

     /**
      * Passing -1 for either resource leaves that text as the layout defines it. The description
      * is made visible only when a resource is given.
      */
     fun setupHeader(title: Int, description: Int) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        findViewById<TextView>(R.id.title_text).apply {
            // The title is set manually on the header view.
            if (title != -1) {
                setText(title)
            }
        }

        findViewById<TextView>(R.id.desc_text).apply {
            this.isSelected = true
            if (description != -1) {
                setText(description)
                visibility = View.VISIBLE
            }
        }

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        //Draws edge to edge and pads the children by the system bars
        if(DesktopModeHelper.hasExternalDisplay(this)) {
            // The decor view's direct children that exist when this runs each get the padding
            // listener. Views added later do not get it.
            window.setDecorFitsSystemWindows(false)
            (window.decorView as? ViewGroup)?.let { viewGroup ->
                var currentIndex = 0
                val totalChildren = viewGroup.childCount
                while (currentIndex < totalChildren) {
                    viewGroup.getChildAt(currentIndex++)
                        .setOnApplyWindowInsetsListener { v: View, insets: WindowInsets ->
                            applySystemBarPadding(v, insets)
                        }
                }
            }
        }
    }

    /**
     * Returns true so the menu with the license and privacy entries is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_settings, menu)
        return true
    }

    /**
     * A license selection is handled and returns true. A privacy selection opens the policy but
     * still falls through and returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.license_menu_entry -> {
                LicenseDialogFragment().show(
                    supportFragmentManager, "LicenseDialog"
                )
                return true
            }

            R.id.privacy_menu_entry -> showPrivacyPolicy()
        }
        return false
    }

    @Suppress("DEPRECATION")
    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves like the back key, and the up event always counts as
        // handled.
        onBackPressed()
        return true
    }
}
