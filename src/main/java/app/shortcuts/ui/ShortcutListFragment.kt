/*
 * Base for screens that list shortcuts of one shortcutType in a vertical RecyclerView. setupView
 * must run before anything reads the lateinit fields. It fetches the activity-scoped
 * ShortcutListViewModel through ListViewModelFactory and finds the list view. It then lets
 * initAdapter create the adapter and attaches the layout manager, adapter and decoration.
 * Subclasses may override initAdapter and createItemDecoration.
 */
package app.shortcuts.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.model.ShortcutType
import com.motorola.motofpstouch.R
import app.util.AppConfig

abstract class ShortcutListFragment : Fragment() {

    protected lateinit var shortcutListView: RecyclerView
    var shortcutType: ShortcutType = ShortcutType.NONE
    protected lateinit var shortcutListViewModel: ShortcutListViewModel
    protected lateinit var shortcutListAdapter: ShortcutListAdapter

    open fun createItemDecoration(): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State
            ) {
                // Only the row at adapter position 0 gets the extra top margin, so the gap appears
                // once, above the whole list.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = this@ShortcutListFragment.resources
                        .getDimension(R.dimen.shortcut_list_top_margin).toInt()
                }
            }
        }
    }

    fun setupView(view: View) {

        // retrieve existing model from holder activity
        shortcutListViewModel =
            ViewModelProvider(
                requireActivity(),
                ListViewModelFactory()
            ).get(ShortcutListViewModel::class.java)

        shortcutListView = view.findViewById(R.id.shortcutView)
        val linearLayoutManager = LinearLayoutManager(context)

        // initialize the adapter, subclasses may provide their own
        initAdapter()
        shortcutListView.apply {
            this.setHasFixedSize(false)
            // set layoutManager
            layoutManager = linearLayoutManager
            // set adapter
            adapter = shortcutListAdapter
            // add item decoration
            addItemDecoration(createItemDecoration())
        }
        (shortcutListView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    open fun initAdapter() {
        // base shortcut adapter
        shortcutListAdapter = ShortcutListAdapter(activity!!)
    }

    companion object {
        private val TAG = AppConfig.tag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A fragment recreated from saved state removes itself; super.onCreate still runs, as
        // Fragment requires.
        if (savedInstanceState != null) {
            // remove the fragment instance restored from saved state
            parentFragmentManager?.beginTransaction()?.remove(this)?.commit()
        }
        super.onCreate(savedInstanceState)
    }
}
