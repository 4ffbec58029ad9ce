package app.shortcuts.ui

import com.motorola.motofpstouch.R
import shortcut.ShortcutBundleProvider.TabType

/**
 * The title shown on each tab of the shortcut lists.
 */
object TabTitles {
    val titles: Map<TabType, Int> = mapOf(
        TabType.Apps to R.string.tab_apps,
        TabType.Tools to R.string.tab_tools,
        TabType.Contacts to R.string.tab_contacts
    )
}
