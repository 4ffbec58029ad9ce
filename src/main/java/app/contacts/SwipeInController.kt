package app.contacts

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.util.AppConfig
import app.util.Logger
import shortcut.AppUtils

/**
 * Service controller that starts and stops the
 * shortcut service upon user settings preference.
 */
object SwipeInController  {
    /**
     * Guards the listener registration so repeated init calls register it only once.
     */
    private var initialized = false

    private val TAG = AppConfig.tag

    private lateinit var mContext: Context
    private lateinit var preferences: SharedPreferences

    /**
     * Checks if the feature is enabled via preferences.
     */
    private fun isSwipeEnabled(): Boolean = shortcut.AppUtils.isFeatureEnabled(mContext)

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly.
     */
    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        onPreferenceChanged(prefs, key)
    }

    private fun onPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        if (key == shortcut.AppUtils.getFeatureKeyName()) {
            if (shortcut.AppUtils.isFeatureEnabled(mContext)) {
                startService()
                Logger.log(TAG,"Swipe-in action enabled")
            } else {
                stopService()
                Logger.log(TAG,"Swipe-in action disabled")
            }
        }
    }

    /**
     * Initializes the service listener and starts the contact sync
     * service if the feature is enabled.
     */
    fun init(context: Context) {
        // mContext must be set here before startService or stopService is called, otherwise the
        // lateinit access throws.
        if (!initialized) {
            this.mContext = context
            this.preferences = PreferenceManager.getDefaultSharedPreferences(mContext)
            this.preferences.registerOnSharedPreferenceChangeListener(prefListener)
            initialized = true
        }

        // Runs on every init call. Starting an already running service only delivers another start
        // request.
        if (isSwipeEnabled()) {
            startService()
        }
    }

    /**
     * Called once contacts may be read: the same as [init].
     */
    fun onContactsPermissionGranted(context: Context) = init(context)

    /**
     * Starts the [ContactSyncService].
     */
    fun startService() {
        mContext.startService(Intent(mContext, ContactSyncService::class.java))
    }

    /**
     * Stops the [ContactSyncService].
     */
    fun stopService() {
        mContext.stopService(Intent(mContext, ContactSyncService::class.java))
    }
}
