package app.shortcuts.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.checkin.CheckinPrefs
import app.edge.db.EdgeShortcutInfo
import app.edge.db.ShortcutRepository
import app.model.ShortcutItem
import app.model.ShortcutType
import shortcut.AppContextHolder
import shortcut.AppUtils
import com.motorola.motofpstouch.R
import app.checkin.CheckinKeys as AnalyticsEvents
import app.contacts.PermissionHelper
import app.util.AppConfig
import app.util.Logger

/**
 * This compat adapter handles binding of shortcuts in [ShortcutListFragment] class
 */
open class ShortcutListAdapter(activity: FragmentActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Shared [ShortcutListViewModel] scoped to the hosting activity.
     */
    protected lateinit var shortcutListViewModel: ShortcutListViewModel

    /**
     * Current list of items shown on screen. Used for update calculation
     */
    protected var shortcuts: List<ShortcutItem> = emptyList()

    /**
     * Hosting activity, used as view model owner and for the limit toast.
     */
    private var activity: ShortcutsActivity

    init {
        // Throws ClassCastException unless the host is a ShortcutsActivity.
        this.activity = activity as ShortcutsActivity
    }

    open fun bindShortcutLabel(holder: RecyclerView.ViewHolder, position: Int) {
        val shortcut = shortcuts[position]
        // Assumes the holder came from onCreateViewHolder.
        val shortcutViewHolder = holder as ShortcutItemViewHolder
        shortcutViewHolder.iconView.setImageDrawable(shortcut.icon)
        shortcutViewHolder.labelView.text = shortcut.displayLabel
    }

    /**
     * Response to the (compat) cells click. Shows/hides the "check" on the compat item view and
     * add/remove them from [shortcutListViewModel]
     */
    open fun bindShortcutClick(holder: RecyclerView.ViewHolder, position: Int) {

        val shortcutItem = shortcuts[position]
        val shortcutViewHolder = holder as ShortcutItemViewHolder

        // update the state of each item based on the selected count
        val checkView = shortcutViewHolder.checkView
        // Recycled views keep their old state, so the check state is computed again on every bind.
        updateItemState(checkView, shortcutItem.selected)

        // add/remove the item when it is clicked
        shortcutViewHolder.itemLayout.setOnClickListener {
            toggleShortcut(checkView, shortcutItem)
        }
    }

    private fun addShortcut(shortcut: ShortcutItem) {
        // The view model's list must be a non-null ArrayList. It is changed in place and then set
        // back.
        val selectedShortcuts =
            shortcutListViewModel.shortcutItems.value as ArrayList<EdgeShortcutInfo>
        val selectedPosition = shortcutListViewModel.selectedPositionLiveData.value!!

        // The selected position always equals the number of selected items. With 2 selected, the
        // new item gets rank 2 and the position becomes 3.
        shortcut.rank = selectedPosition
        selectedShortcuts.add(ShortcutRepository.toEdgeShortcutInfo(shortcut))
        shortcutListViewModel.setShortcutItems(selectedShortcuts)
        shortcutListViewModel.setSelectedPosition(selectedShortcuts.size)
        ShortcutRepository.insertShortcut(shortcut)
        // store the number of selected items
        CheckinPrefs.putInt(
            activity, AnalyticsEvents.getSelectedCountKey(), selectedShortcuts.size
        )
    }

    private fun removeShortcut(shortcut: ShortcutItem) {
        val selectedShortcuts =
            shortcutListViewModel.shortcutItems.value as ArrayList<EdgeShortcutInfo>
        try {
            // remove the item at its rank
            selectedShortcuts.removeAt(shortcut.rank)
            // update rank/index values after deselection
            // Renumbers the ranks to 0..n-1. For example, removing rank 1 from ranks 0,1,2 leaves
            // ranks 0,1.
            for (shortcutInfo in selectedShortcuts) {
                shortcutInfo.rank = selectedShortcuts.indexOf(shortcutInfo)
            }

            shortcutListViewModel.setShortcutItems(selectedShortcuts)

            shortcutListViewModel.setSelectedPosition(selectedShortcuts.size)
            // Rank -1 marks the item as no longer selected before it is deleted.
            shortcut.rank = -1
            ShortcutRepository.deleteShortcut(shortcut)
            ShortcutRepository.updateShortcuts(selectedShortcuts)

            val selectedCount = shortcutListViewModel.selectedPositionLiveData.value
            // 6 is the selection limit. Below it, the limit toast no longer applies, so it is
            // cancelled.
            if (selectedCount == null || selectedCount != 6) {
                activity.getToast()?.cancel()
            }
            // store the last selected position
            CheckinPrefs.putInt(activity, AnalyticsEvents.getSelectedCountKey(), selectedCount!!)
            val context = AppContextHolder.getContext()!!
            val googleRelayShortcut = PermissionHelper.isGoogleRelayShortcut(context, shortcut)
            if (googleRelayShortcut) {
                CheckinPrefs.putBoolean(context, AnalyticsEvents.getShortcutsModifiedKey(), true)
                AppUtils.setShortcutsModified(context, true)
            }
        } catch (e: IndexOutOfBoundsException) {
            Logger.log(TAG, "Exception  while deselelecting shortcut " + e)
            // Nothing was removed: the item and its row show it selected again.
            shortcut.selected = true
            notifyDataSetChanged()
        } catch (e: Exception) {
            Logger.log(TAG, "Exception on deselection of shortcuts " + e)
        }
    }

    private fun updateItemState(view: ImageView, isSelected: Boolean) {
        val selectedPosition = shortcutListViewModel.selectedPositionLiveData.value
        view.isSelected = isSelected
        // activated if shortcuts are selected or if it is deselection
        view.isActivated = view.isSelected || selectedPosition == null || selectedPosition != 6
    }

    private fun toggleShortcut(view: ImageView, shortcut: ShortcutItem) {
        // If the limit is reached no new shortcut is added
        if (view.isActivated) {
            val selectedPosition = shortcutListViewModel.selectedPositionLiveData.value
            // A selected item can always be deselected, even at the limit.
            if (selectedPosition == null || selectedPosition < 6 || view.isSelected) {
                // count the interaction with the shortcut cells
                CheckinPrefs.increment(activity, AnalyticsEvents.getInteractionKey())
                // toggle the checked/unchecked state
                view.isSelected = !view.isSelected
                // add or remove the shortcut
                shortcut.selected = view.isSelected
                if (view.isSelected) {
                    addShortcut(shortcut)
                } else {
                    removeShortcut(shortcut)
                }
            } else {
                Logger.log(TAG, "Shortcut limit reached !!. Not addding new one")
            }
        } else {
            // The previous toast is cancelled so repeated taps do not queue messages.
            activity.getToast()?.cancel()
            // show the shortcut limit reached toast
            activity.setToast(Toast.makeText(
                activity, activity.getString(R.string.shortcut_limit_reached), Toast.LENGTH_SHORT
            ))
            activity.getToast()?.show()
        }
    }

    /**
     * Observes the shortcuts of the given [shortcutType].
     * Returns true if a list is already available.
     */
    open fun loadShortcuts(shortcutType: ShortcutType): Boolean {
        // This gets the same shared model as the fragment, through the factory cache.
        shortcutListViewModel =
            ViewModelProvider(activity, ListViewModelFactory()).get(
                ShortcutListViewModel::class.java
            )
        var shortcutLiveData = shortcutListViewModel.getShortcutsLiveData(shortcutType)

        // refresh the shown list when the live data changes
        shortcutLiveData?.observe(activity, Observer<List<ShortcutItem>> {
            Logger.log(TAG, "Shortcut list updated  for type: $shortcutType")
            val updatedShortcuts: List<ShortcutItem>? = shortcutLiveData.value
            val oldShortcutCount = shortcuts.size
            val newShortcutCount = updatedShortcuts!!.size
            shortcuts = updatedShortcuts

            // If the size is unchanged, rows are rebound in place. If the size changes, positions
            // shift, so a full refresh is needed.
            if (oldShortcutCount == newShortcutCount) {
                notifyItemRangeChanged(0, shortcuts.size)
            } else {
                notifyDataSetChanged()
            }
        })

        // prefill with the current list
        shortcutLiveData?.value?.let {
            shortcuts = shortcutLiveData.value!!
            return true
        }
        return false
    }

    override fun getItemCount(): Int {
        return shortcuts.size;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.shortcut_list_item, parent, false)
        return ShortcutItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindShortcutLabel(holder, position)
        bindShortcutClick(holder, position)
    }

    companion object {
        private val TAG = AppConfig.tag
    }

}
