/*
 * Hosts a ViewPager2 of shortcut tabs with a TabLayout kept in step, and tells the host activity
 * which shortcut type the visible page holds. newInstance records the tab list on the fragment and
 * the start page in companion state. onAttach takes the activity as the listener. onCreateView
 * builds the pager adapter from the tab list, jumps to the start page and attaches the tab titles,
 * so the tab list must be set before onCreateView runs.
 */
package app.shortcuts.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.model.ShortcutType
import com.motorola.motofpstouch.R
import shortcut.ShortcutBundleProvider.TabType
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class ShortcutsListFragment : Fragment() {
    private lateinit var tabChangeListener: ShortcutsListListener
    /**
     * Set only through setTabList; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tabList: ArrayList<TabType>
    private lateinit var pagerAdapter: ShortcutsPagerAdapter

    fun setTabList(tabList: ArrayList<TabType>) {
        this.tabList = tabList
    }

    interface ShortcutsListListener {
        fun onTabSelected(edgeShortcutType: ShortcutType)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement ShortcutsListListener, or this cast throws
        // ClassCastException.
        tabChangeListener = activity as ShortcutsListListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.shortcut_list_fragment, container, false)
        // Throws if the fragment is not attached to a context.
        val context: Context = this.context!!
        view.apply {
            pagerAdapter = ShortcutsPagerAdapter(
                context = context,
                fm = activity!!.supportFragmentManager,
                lifecycle = lifecycle,
                tabList = tabList
            )

            val viewPager = view.findViewById<ViewPager2>(R.id.view_pager)
            viewPager.adapter = pagerAdapter
            viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // Registered before setCurrentItem so that a jump to a different start page is also
            // reported to the listener.
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    tabChangeListener.onTabSelected(pagerAdapter.getShortcutType(position))
                    super.onPageSelected(position)
                }
            })
            // Passing false skips the smooth scroll, so the start page shows at once.
            viewPager.setCurrentItem(initialPage, false)
            val tabs = view.findViewById<TabLayout>(R.id.tabs)
            TabLayoutMediator(tabs, viewPager, true) { tab, position ->
                configureTab(tab, position)
            }.attach()
        }
        return view
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = pagerAdapter.getTabTitle(position)
    }


    companion object {
        /**
         * Shared by all instances: each newInstance call overwrites it, and each fragment reads it
         * when its view is created.
         */
        private var initialPage = 0
        fun newInstance(
            tabList: ArrayList<TabType>,
            initialPage: Int
        ): ShortcutsListFragment {
            setInitialPage(initialPage)
            val fragment =
                ShortcutsListFragment()
            fragment.setTabList(tabList)
            return fragment
        }

        fun setInitialPage(position: Int) {
            initialPage = position
        }
    }
}
