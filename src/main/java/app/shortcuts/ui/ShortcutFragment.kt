/*
 * Hosts the search results list for one shortcut tab, with SearchResultsAdapter as its adapter.
 * The tab is stored through newInstance or setSelectedTab before the view exists, and
 * onViewCreated passes it to loadShortcuts. onTabSelected later reorders the sections through
 * selectTab. Touches on the list hide the soft keyboard, and the first row gets extra top space.
 */
package app.shortcuts.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView
import app.model.ShortcutType
import com.motorola.motofpstouch.R
import app.util.AppConfig

class ShortcutFragment : ShortcutListFragment() {
    /**
     * Being lateinit, it must be set before onViewCreated reads it, or the access throws.
     */
    private lateinit var selectedTab: ShortcutType

    companion object {
        private val TAG = AppConfig.tag

        fun newInstance(edgeShortcutType: ShortcutType): ShortcutFragment {
            val fragment = ShortcutFragment()
            fragment.setSelectedTab(edgeShortcutType)
            return fragment
        }
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // add space to first child to create an illusion of top padding on the first row
                val itemPosition = parent.getChildAdapterPosition(view)

                // Only adapter position 0 gets the offset; a view with no adapter position yields
                // -1 and is left unchanged.
                if (itemPosition == 0) {
                    outRect.top = resources.getDimension(R.dimen.first_item_top_padding).toInt()
                }
            }
        }
    }

    override fun initAdapter() {
        // activity!! throws if the fragment has no activity at this point.
        shortcutListAdapter = SearchResultsAdapter(activity!!)
    }

    fun getShortcutAdapter(): SearchResultsAdapter {
        return shortcutListAdapter as SearchResultsAdapter
    }

    fun onTabSelected(edgeShortcutType: ShortcutType) {
        this.selectedTab = edgeShortcutType
        getShortcutAdapter().selectTab(this.selectedTab)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_shortcut, container, false)

        setupView(view)
        return view
    }

    /**
     * Loads using the tab stored earlier. The adapter must be the SearchResultsAdapter set in
     * initAdapter, or the cast throws.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set on touch listener.
        shortcutListView.setOnTouchListener { view, event ->
            return@setOnTouchListener hideKeyboardOnTouch(view, event)
        }

        // Called before super.onViewCreated, so loading starts before the base class's own view
        // setup.
        getShortcutAdapter().loadShortcuts(this.selectedTab)

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Returns false so the touch is not consumed and the list still scrolls and takes clicks.
     * context!! throws if the fragment is detached.
     */
    private fun hideKeyboardOnTouch(view: View, event: MotionEvent): Boolean {
        val imm = context!!.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager?
        imm?.hideSoftInputFromWindow(shortcutListView.windowToken, 0)

        return false;
    }

    fun setSelectedTab(edgeShortcutType: ShortcutType) {
        this.selectedTab = edgeShortcutType
    }
}
