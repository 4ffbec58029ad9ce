package app.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The app's preference store over the default SharedPreferences, where the activities and services
 * listen for keys such as is_desktop_mode, is_panel_showing and is_feature_enabled. It also keeps
 * the ids of notifications held back while an external display is attached.
 */
object DesktopSettings {

    private const val DESKTOP_MODE_KEY = "is_desktop_mode"
    private const val HIDDEN_NOTIFICATION_IDS_KEY = "hidden_notification_ids"

    private fun prefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        prefs(context).getBoolean(key, defaultValue)

    fun putBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    fun setBoolean(context: Context, key: String, value: Boolean) = putBoolean(context, key, value)

    fun getInt(context: Context, key: String, defaultValue: Int): Int =
        prefs(context).getInt(key, defaultValue)

    fun putInt(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    fun getString(context: Context, key: String, defaultValue: String?): String? =
        prefs(context).getString(key, defaultValue)

    fun putString(context: Context, key: String, value: String?) {
        prefs(context).edit().putString(key, value).apply()
    }

    fun isDesktopMode(context: Context): Boolean = getBoolean(context, DESKTOP_MODE_KEY, false)

    fun saveDesktopMode(context: Context, desktopMode: Boolean) = putBoolean(context, DESKTOP_MODE_KEY, desktopMode)

    /**
     * Adds the ids to the ones already held back; restoreNotifications reads and clears them.
     */
    fun saveNotificationIds(context: Context, ids: ArrayList<Int>) {
        val stored = getNotificationIds(context) + ids
        prefs(context).edit()
            .putStringSet(HIDDEN_NOTIFICATION_IDS_KEY, stored.map { it.toString() }.toSet())
            .apply()
    }

    fun getNotificationIds(context: Context): Set<Int> =
        prefs(context).getStringSet(HIDDEN_NOTIFICATION_IDS_KEY, emptySet())!!
            .map { it.toInt() }.toSet()

    fun clearNotificationIds(context: Context) {
        prefs(context).edit().remove(HIDDEN_NOTIFICATION_IDS_KEY).apply()
    }
}
