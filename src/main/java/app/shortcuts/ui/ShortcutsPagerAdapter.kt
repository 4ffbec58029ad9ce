/*
 * Maps each entry of the tab list to a page fragment, a ShortcutType and a localized title, with
 * one page per entry.
 */
package app.shortcuts.ui

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.contacts2.ContactsFragment
import app.fragment.TutorialFragment
import app.model.ShortcutType
import shortcut.ShortcutBundleProvider.TabType
import app.tools.ToolsFragment

class ShortcutsPagerAdapter(
    private val context: Context,
    fm: FragmentManager,
    lifecycle: Lifecycle,
    private var tabList: ArrayList<TabType>
) : FragmentStateAdapter(fm, lifecycle) {
    override fun createFragment(position: Int): Fragment {
        // The when is exhaustive over TabType, so a new tab type must be added here and in
        // getShortcutType; the Apps tab shows TutorialFragment.
        return when (tabList[position]) {
            TabType.Apps -> TutorialFragment()
            TabType.Contacts -> ContactsFragment()
            TabType.Tools -> ToolsFragment()
        }
    }

    fun getShortcutType(position: Int): ShortcutType {
        val tabType = tabList[position]
        return when (tabType) {
            TabType.Apps -> ShortcutType.APP
            TabType.Contacts -> ShortcutType.CONTACT
            TabType.Tools -> ShortcutType.TOOLS
        }
    }

    fun getTabTitle(position: Int): CharSequence {
        // Throws NullPointerException if TabTitles has no entry for this tab type.
        return context.resources.getString(TabTitles.titles[tabList[position]]!!)
    }

    override fun getItemCount(): Int {
        return tabList.size
    }
}
