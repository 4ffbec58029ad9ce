/*
 * Reads and writes the shortcut feature's persisted flags and resource ids, mostly through
 * DesktopSettings with fixed string keys. Two setters write straight to the default
 * SharedPreferences instead. When a key is absent, the getters fall back to defaults: true for the
 * feature flag, false for the other flags, and -1 for resource ids. getShortcutBundle gathers
 * several of these values into one Bundle, with the tab flags keyed by
 * ShortcutBundleProvider.TabType names. Most one-line functions near the end forward to the
 * getters and setters above.
 */
package shortcut

import android.Manifest
import android.content.Context
import android.os.Bundle
import androidx.preference.PreferenceManager
import app.util.AppConfig
import app.util.Logger
import app.contacts.PermissionHelper
import app.settings.DesktopSettings

/**
 * Get/Set utility functions.
 *
 */

class AppUtils {

    companion object {

        private val TAG = AppConfig.tag
        /**
         * Reads and writes of these flags fetch the key through getFeatureKeyName or
         * getFeatureSwipeKeyName, so the writer and the reader use the same name.
         */
        private var featureKey = "is_feature_enabled"
        private var featureSwipeKey = "is_feature_swipe_enabled"

        /**
         * The default is true, so the feature counts as enabled until false has been stored.
         */
        fun isFeatureEnabled(context: Context): Boolean {
            val featureEnabledStatus = DesktopSettings.getBoolean(context, getFeatureKeyName(), true)
            Logger.d(TAG, "featureEnabledStatus = $featureEnabledStatus")
            return featureEnabledStatus
        }

        /**
         * Unlike the main feature flag, swipe defaults to false when nothing is stored.
         */
        fun isFeatureSwipeEnabled(context: Context): Boolean {
            val featureSwipeEnabledStatus = DesktopSettings.getBoolean(context,  getFeatureSwipeKeyName(), false)
            Logger.d(TAG, "featureSwipeEnabledStatus = $featureSwipeEnabledStatus")
            return featureSwipeEnabledStatus
        }

        fun isShortcutListEmpty(context: Context): Boolean {
            return DesktopSettings.getBoolean(context, "is_shortcut_list_empty", false)
        }

        fun getFeatureKeyName(): String {
            return featureKey
        }

        fun getFeatureSwipeKeyName(): String {
            return featureSwipeKey
        }

        /**
         * A result of -1 means no resource id has been saved.
         */
        fun getResIdApp(context: Context): Int {
            return DesktopSettings.getInt(context, "res_id_app", -1)
        }

        fun getResIdFeature(context: Context): Int {
            return DesktopSettings.getInt(context, "res_id_feature", -1)
        }

        fun isShortcutConfigSet(context: Context): Boolean {
            return DesktopSettings.getBoolean(context, "shortcut_config_set", false)
        }

        /**
         * Returns null unless shortcut_config_set is true. For example, with the config set and
         * only shortcut_tab_apps stored as true, the bundle holds Apps=true, Tools=false,
         * Contacts=false, plus the feature status and the three resource ids.
         */
        fun getShortcutBundle(context: Context): Bundle? {
            var bundle: Bundle? = null
            if (isShortcutConfigSet(context)) {
                bundle = Bundle()
                // Keys are the enum constant names, which ShortcutBundleProvider.getShortcutTabs
                // reads back to build the tab list.
                bundle.putBoolean(ShortcutBundleProvider.TabType.Apps.name, DesktopSettings.getBoolean(context, "shortcut_tab_apps", false))
                bundle.putBoolean(ShortcutBundleProvider.TabType.Tools.name, DesktopSettings.getBoolean(context, "shortcut_tab_tools", false))
                bundle.putBoolean(ShortcutBundleProvider.TabType.Contacts.name, DesktopSettings.getBoolean(context, "shortcut_tab_contacts", false))
                bundle.putInt("string_res_title", DesktopSettings.getInt(context, "res_id_title", -1))
                // Uses the same key and default as isFeatureEnabled, so feature_status matches
                // that getter's answer.
                bundle.putBoolean("feature_status", DesktopSettings.getBoolean(context, getFeatureKeyName(), true))
                bundle.putInt("string_res_app", DesktopSettings.getInt(context, "res_id_app", -1))
                bundle.putInt("string_res_feature", DesktopSettings.getInt(context, "res_id_feature", -1))
            }
            return bundle
        }

        fun isPanelShowing(context: Context): Boolean {
            return DesktopSettings.getBoolean(context, "is_panel_showing", false)
        }

        /**
         * Maps each supported permission to its own key, so contacts and phone denials are stored
         * separately.
         */
        fun isPermissionDenied(context: Context, permission: String): Boolean {
            lateinit var key: String
            when(permission) {
                Manifest.permission.READ_CONTACTS -> key = "is_user_contacts_permission_denial"
                Manifest.permission.CALL_PHONE -> key = "is_user_phone_permission_denial"
            }
            return DesktopSettings.getBoolean(context, key, false)
        }

        fun isPromotionPackageAdded(context: Context): Boolean {
            return DesktopSettings.getBoolean(context, "promotion_shortcut_package_added", false)
        }

        fun isPromotionPackageDeleted(context: Context): Boolean {
            return DesktopSettings.getBoolean(context, "promotion_shortcut_package_deleted", false)
        }

        fun setFeatureEnabled(context: Context, featureEnabled: Boolean) {
            // The flag is committed before PermissionHelper is notified, so the stored value is
            // already written when setEnabled runs.
            saveFeatureEnabled(context, featureEnabled)
            PermissionHelper.setEnabled(context, featureEnabled)
        }

        fun saveFeatureEnabled(context: Context, featureEnabled: Boolean) {
            val keyName = getFeatureKeyName()
            // commit() writes synchronously and returns only after the edit is stored; its boolean
            // result is ignored here.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean(keyName, featureEnabled)
                    .commit()
        }

        fun setShortcutListEmpty(context: Context, isShortCutListEmpty: Boolean) {
            DesktopSettings.setBoolean(context,
                "is_shortcut_list_empty", isShortCutListEmpty)
        }

        fun setPermissionDenied(context: Context, permission: String, denied: Boolean) {
            lateinit var key: String
            when(permission) {
                Manifest.permission.READ_CONTACTS -> key = "is_user_contacts_permission_denial"
                Manifest.permission.CALL_PHONE -> key = "is_user_phone_permission_denial"
            }
            // apply() queues the write asynchronously, unlike the commit() used in
            // saveFeatureEnabled.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, denied).apply()
        }

        fun setPromotionPackageAdded(context: Context, isAdded: Boolean) {
            DesktopSettings.setBoolean(context, "promotion_shortcut_package_added", isAdded)
        }

        fun setPromotionPackageDeleted(context: Context, isDeleted: Boolean) {
            DesktopSettings.setBoolean(context, "promotion_shortcut_package_deleted", isDeleted)
        }
   
        /**
         * From here on, most functions are aliases that forward to the getters and setters above
         * without adding any logic.
         */
        fun isFeatureOn(context: Context): Boolean = isFeatureEnabled(context)

        fun isActive(context: Context): Boolean = isShortcutListEmpty(context)

        fun getShortcutExtras(context: Context): Bundle? = getShortcutBundle(context)

        fun getFeatureNameRes(context: Context): Int = getResIdFeature(context)

        fun getQuickLaunchNameRes(context: Context): Int = getResIdFeature(context)

        fun isPermissionDeniedBefore(context: Context, permission: String): Boolean =
            isPermissionDenied(context, permission)

        fun isSubsequentDenial(context: Context, permission: String): Boolean =
            isPermissionDenied(context, permission)

        fun updatePermissionState(context: Context, permission: String, denied: Boolean) =
            setPermissionDenied(context, permission, denied)

        /**
         * Swipe-in is the swipe gesture of the panel; disabling it clears is_feature_swipe_enabled.
         */
        fun setSwipeInDisabled(context: Context, disabled: Boolean) {
            // Stores the inverse of the argument: passing disabled=false writes true, which
            // isFeatureSwipeEnabled then reports as enabled.
            DesktopSettings.setBoolean(context, getFeatureSwipeKeyName(), !disabled)
        }

        fun setShortcutsModified(context: Context, modified: Boolean) {
            DesktopSettings.setBoolean(context, "shortcuts_modified", modified)
        }

        fun setPresetsModified(context: Context, modified: Boolean) {
            DesktopSettings.setBoolean(context, "presets_modified", modified)
        }
    }
}
