/*
 * A launcher that never shows its own screen. It reads the launch intent and builds one of two
 * intents, starts it in a new task and finishes itself. If the overlay notification's boolean
 * extra is true, it dismisses that notification and opens the system screen for granting this
 * package the overlay permission. Otherwise it opens SettingsNavActivity with launch_from set to
 * true, which that activity uses to count settings opens from here.
 */
package app.settings

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

import androidx.appcompat.app.AppCompatActivity

import app.notification.OverlayNotificationReceiver

/**
 * Entry activity for the app that will be the link which will display the settings activity.
 */
class EntryActivity : AppCompatActivity() {
    companion object {
        private const val launchFromExtra = "launch_from"
        fun getLaunchFromExtra(): String {
            return launchFromExtra
        }
        /**
         * Returns the same key as getLaunchFromExtra; SettingsNavActivity reads it through this
         * name.
         */
        fun getLaunchExtra(): String {
            return getLaunchFromExtra()
        }
    }

    /**
     * The flattened component of this activity is put on the permission intent directly under this
     * key, and also inside a bundle stored under showFragmentArgsKey.
     */
    private val fragmentArgsKey = ":settings:fragment_args_key"
    private val showFragmentArgsKey = ":settings:show_fragment_args"
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only an extra that is present and true takes the permission branch; a missing or false
        // extra falls back to the settings screen.
        val intent = if (intent.hasExtra(OverlayNotificationReceiver.extraKey)
            && intent.getBooleanExtra(OverlayNotificationReceiver.extraKey, false)) {
            OverlayNotificationReceiver.dismissNotification(this)
            val permissionIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${packageName}"))
            val entryComponent = ComponentName(this, EntryActivity::class.java)
            val fragmentArgs = Bundle()
            fragmentArgs.putString(fragmentArgsKey, entryComponent.flattenToString())
            permissionIntent.putExtra(fragmentArgsKey, entryComponent.flattenToString())
                .putExtra(showFragmentArgsKey, fragmentArgs)
            permissionIntent
        } else {
            Intent(this, SettingsNavActivity::class.java).apply {
                putExtra(launchFromExtra, true)
            }
        }
        // Both branches get these flags, so the target starts in a new task with any matching
        // activity above it cleared.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        // Finishing right after starting keeps this activity off the back stack.
        finish()
    }
}
