/*
 * Offers a shortcut-facing API over the settings kept by AppUtils and DesktopSettings.
 * setShortcutConfig stores the tab flags, resource ids and config-set marker. getBundle then
 * returns those values as a Bundle, and getShortcutTabs turns that Bundle into the list of enabled
 * tabs. getPromotionConfig rebuilds an EdgeShortcutInfo from three stored promotion values. The
 * last three functions are aliases of the ones above.
 */
package shortcut

import android.content.Context
import android.os.Bundle
import app.util.AppConfig
import app.util.Logger
import app.edge.db.EdgeShortcutInfo
import app.settings.DesktopSettings
import com.motorola.motofpstouch.R

/**
 * Provides the shortcut bundle, tabs and promotion config.
 *
 */
class ShortcutBundleProvider {

    /**
     * The constant names double as the Bundle keys that AppUtils.getShortcutBundle writes and
     * getShortcutTabs reads.
     */
    enum class TabType {
        Apps, Tools, Contacts
    }

    companion object ShortcutApi {

        private val TAG = AppConfig.tag

        fun getBundle(context: Context): Bundle? {
            return AppUtils.getShortcutBundle(context)
        }

        fun getPromotionConfig(context: Context): EdgeShortcutInfo {
            Logger.d(TAG, "Get promotion config in pref")
            // Each call builds a new object. Missing preferences give the default id, type and
            // package.
            return EdgeShortcutInfo().apply {
                id = DesktopSettings.getString(context, "promotion_shortcut_id", "")
                type = DesktopSettings.getInt(context, "promotion_shortcut_type", 0)
                `package` = DesktopSettings.getString(context, "promotion_shortcut_package", "")
            }
        }

        /**
         * Checks the tabs in the fixed order Apps, Tools, Contacts. A null bundle or an absent key
         * counts as false, so a null bundle yields an empty list. Apps=true, Tools=false,
         * Contacts=true gives [Apps, Contacts].
         */
        fun getShortcutTabs(bundle: Bundle?): ArrayList<TabType> {
            val shortcutTabs = arrayListOf<TabType>()
            val tagApps = bundle?.getBoolean(TabType.Apps.name) == true
            if (tagApps) {
                shortcutTabs.add(TabType.Apps)
            }
            val tagTools = bundle?.getBoolean(TabType.Tools.name) == true
            if (tagTools) {
                shortcutTabs.add(TabType.Tools)
            }
            val tagContacts = bundle?.getBoolean(TabType.Contacts.name) == true
            if (tagContacts) {
                shortcutTabs.add(TabType.Contacts)
            }
            return shortcutTabs
        }
        fun setFeatureEnabled(context: Context, featureEnabled: Boolean) {
            // Only stores the flag, unlike AppUtils.setFeatureEnabled, which also calls
            // PermissionHelper.setEnabled.
            AppUtils.saveFeatureEnabled(context, featureEnabled);
        }

        /**
         * Stores the feature's shortcut configuration that getBundle hands to the picker: every
         * tab, and the resources naming the app and the feature.
         */
        fun setShortcutConfig(context: Context) {
            DesktopSettings.putBoolean(context, "shortcut_tab_apps", true)
            DesktopSettings.putBoolean(context, "shortcut_tab_tools", true)
            DesktopSettings.putBoolean(context, "shortcut_tab_contacts", true)
            // The title and the feature name both point to R.string.action_title.
            DesktopSettings.putInt(context, "res_id_title", R.string.action_title)
            DesktopSettings.putInt(context, "res_id_app", R.string.app_name)
            DesktopSettings.putInt(context, "res_id_feature", R.string.action_title)
            // AppUtils.getShortcutBundle checks this marker and returns null while it is false or
            // unset.
            DesktopSettings.putBoolean(context, "shortcut_config_set", true)
        }

        fun updateBundle(context: Context, featureEnabled: Boolean) = setFeatureEnabled(context, featureEnabled)

        fun getTabList(bundle: Bundle?): ArrayList<TabType> = getShortcutTabs(bundle)

        fun getQuickLaunchShortcut(context: Context): EdgeShortcutInfo = getPromotionConfig(context)
    }
}
