package app.settings

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager

import app.checkin.CheckinPrefs
import app.discovery.DiscoveryManager
import app.discovery.NegativeDismissReceiver
import app.feature.DoubleTapSettings
import app.feature.TutorialResources
import app.checkin.CheckinKeys

import com.motorola.motofpstouch.R

import desktopmode.DesktopModeHelper

import app.util.AppConfig
import app.util.Logger

class SettingsNavActivity : SettingsBaseActivity() {
    private val logTag = AppConfig.tag

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the activity is created with the system day or night theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        super.onCreate(savedInstanceState)
        Logger.log(logTag, "OnCreate")
        setContentView(R.layout.activity_settings_nav)
        // Paired with the unregister in onDestroy on the same default preferences.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // We need to listen for desktop mode supported preference changes to finish this activity
        // when the desktop mode is turned on.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        /**
         * Disable discovery.
         */
        DiscoveryManager.disableDiscovery(this)
        NegativeDismissReceiver.finishDiscovery(this, false)
        setupHeader(title = R.string.action_title, description = TutorialResources.getWelcomeDescRes())
        DoubleTapSettings.resetState(this)

        // Count the Settings open if the activity has been launched from EntryActivity
        intent?.let {
            // The launch sources are exclusive: an EntryActivity launch, a notification launch, or
            // a direct open. Each early return records only one counter, so setup steps must stay
            // above these checks.
            if (it.hasExtra(EntryActivity.getLaunchExtra()) &&
                it.getBooleanExtra(EntryActivity.getLaunchExtra(), false)) {
                CheckinPrefs.increment(this, CheckinKeys.HOME_SETTINGS_OPEN)
                return
            }
        }
        // Store the discovery shown count if the activity has been launched from the Negative Dismiss Notification
        intent?.let {
            if (it.hasExtra(NegativeDismissReceiver.getFromFdnExtraKey()) &&
                it.getBooleanExtra(NegativeDismissReceiver.getFromFdnExtraKey(), false)) {
                // Stores the current discovery shown count rather than incrementing it.
                CheckinPrefs.putInt(this, CheckinKeys.FDN_SETTINGS_OPEN, DiscoveryManager.getShownCount(this))
                return
            }
        }

        CheckinPrefs.increment(this, CheckinKeys.DIRECT_SETTINGS_OPEN)
    }

    override fun onDestroy() {
        super.onDestroy()
        PreferenceManager.getDefaultSharedPreferences(this)
            .unregisterOnSharedPreferenceChangeListener(this)
    }

   override fun onNewIntent(intent: Intent?) {
       super.onNewIntent(intent)
       // Finish the activity and relaunch it with the new intent when it asks to enable double tap.
       intent?.let {
           // Only the key's presence is checked, not its value. The activity finishes and the same
           // intent is started again in a fresh instance.
           if (it.hasExtra("enable_double_tap")) {
               Logger.log(logTag, "Finish and start onNewIntent")
               finish()
               startActivity(it)
           }
       }
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        when (key) {
            "is_desktop_mode" -> {
                // The activity closes only when an external display is present; other keys are
                // ignored.
                if(DesktopModeHelper.hasExternalDisplay(this)) {
                    Logger.log(logTag, "Finish the activity in desktop mode")
                    finishAndRemoveTask() //Clears the activity history
                }
            }
        }
    }
}
