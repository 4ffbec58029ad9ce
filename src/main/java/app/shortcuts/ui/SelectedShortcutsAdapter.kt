/*
 * Shows the user's selected shortcuts as a grid of six slots, with placeholder items in the empty
 * slots, and lets the user delete a shortcut by tapping it and reorder shortcuts by long-press
 * drag. init gets the view model and fills the slots from the shortcut store. It then reads all
 * stored shortcuts from ShortcutRepository on a background coroutine, pushes them into the view
 * model on the main thread and starts observing its shortcutItems, so that each emission rebuilds
 * the slots. Two lists are shared: selectedShortcuts holds the on-screen slots, and the view
 * model's shortcutItems holds the stored entries whose rank should equal their index. Deletes and
 * drops write to ShortcutRepository and set the stored list back into the view model. init must
 * run before anything else because the view model field is lateinit.
 */
package app.shortcuts.ui

import app.checkin.CheckinKeys as AnalyticsEvents
import android.app.AlertDialog
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import shortcut.AppContextHolder
import shortcut.AppUtils
import com.motorola.motofpstouch.R
import app.checkin.CheckinPrefs
import app.contacts.EdgeShortcutStore
import app.contacts.PermissionHelper
import app.edge.db.EdgeShortcutInfo
import app.edge.db.ShortcutRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.AppConfig
import app.util.Logger
import app.model.AppItem
import app.model.AppShortcutKey
import app.model.ShortcutItem
import app.model.ShortcutType
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Delegates CoroutineScope to MainScope(), so a launch without a dispatcher runs on the main
 * thread; KoinComponent is what makes the inject delegate below work.
 */
class SelectedShortcutsAdapter(private val activity: ShortcutsActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent, CoroutineScope by MainScope() {
    private lateinit var shortcutListViewModel: ShortcutListViewModel
    /**
     * Slot list read by the RecyclerView; each refresh clears it and pads it back to six items,
     * and dragging reorders it in place.
     */
    var selectedShortcuts: ArrayList<ShortcutItem> = ArrayList()
        private set
    /**
     * Resolved lazily through Koin on first access, which is the first refresh inside init.
     */
    private val shortcutStore by inject<EdgeShortcutStore>()

    /**
     * The store is read first so the slots show something at once; the repository read that
     * follows replaces them once observation starts.
     */
    fun init() {
        shortcutListViewModel = ViewModelProvider(activity, ListViewModelFactory()).get(ShortcutListViewModel::class.java)
        refreshSelectedShortcuts(shortcutStore.getSelectedShortcuts(activity))
        launch(Dispatchers.Default) {
            getAllSelectedShortcuts()
        }
    }

    /**
     * The cast requires the repository to return an ArrayList; any other List type throws
     * ClassCastException.
     */
    suspend fun getAllSelectedShortcuts() {
        withContext(Dispatchers.Default) {
            val selectedShortcutList = ShortcutRepository.getAll() as ArrayList<EdgeShortcutInfo>
            setAndObserveSelectedShortcutList(selectedShortcutList)
        }
    }

    /**
     * Switches to the main thread because LiveData.observe must be called there; the stored count
     * passed to setSelectedPosition is what deleteEvent later reads back as the remaining count.
     */
    suspend fun setAndObserveSelectedShortcutList(selectedShortcutList: ArrayList<EdgeShortcutInfo>) {
        withContext(Dispatchers.Main) {
            shortcutListViewModel.setShortcutItems(selectedShortcutList)
            shortcutListViewModel.setSelectedPosition(selectedShortcutList.size)
            observeSelectedShortcuts()
        }
    }

    /**
     * Each call registers another observer for the activity; stopObserving removes all of them at
     * once.
     */
    fun observeSelectedShortcuts() {
        shortcutListViewModel.shortcutItems.observe(activity) { shortcuts ->
            Logger.d(logTag, " updateSelectedShortcutList from observer")
            refreshSelectedShortcuts(shortcuts as ArrayList<EdgeShortcutInfo>)
        }
    }

    /**
     * Loads the stored selected shortcuts into their slots.
     * Stale shortcuts are removed and the user is prompted.
     */
    private fun refreshSelectedShortcuts(localShortcutList: ArrayList<EdgeShortcutInfo>) {
        // The slots are always rebuilt from scratch: cleared, padded with six placeholders, then
        // overwritten at each stored shortcut's rank.
        Logger.d(logTag, "count of selected shortcuts: ${localShortcutList.count()}")
        selectedShortcuts.clear()
        // placeholder
        while (selectedShortcuts.size < 6) {
            selectedShortcuts.add(createPlaceholderItem())
        }
        // When stale entries were removed, returns with only placeholders in the slots and without
        // calling notifyDataSetChanged.
        if (handleStaleShortcuts(localShortcutList)) return

        // A category whose live data or value is null is skipped, so its stored shortcuts stay as
        // placeholders; categories merge in the order APP, TOOLS, CONTACT, so a later one
        // overwrites a slot with the same rank.
        val appList = shortcutListViewModel.getShortcutsLiveData(ShortcutType.APP)?.value
        val sysAppList = shortcutListViewModel.getShortcutsLiveData(ShortcutType.TOOLS)?.value
        val contactList = shortcutListViewModel.getShortcutsLiveData(ShortcutType.CONTACT)?.value
        if (appList != null) {
            mergeCategoryShortcuts(localShortcutList, appList,
                    ShortcutType.APP)
        }
        if (sysAppList != null) {
            mergeCategoryShortcuts(localShortcutList, sysAppList,
                    ShortcutType.TOOLS)
        }
        if (contactList != null) {
            mergeCategoryShortcuts(localShortcutList, contactList,
                    ShortcutType.CONTACT)
        }
        notifyDataSetChanged()
        // contact shortcuts need the contacts permission
        for (shortcut in localShortcutList) {
            if (shortcut.type != ShortcutType.CONTACT.ordinal) continue
            if (!PermissionHelper.hasContactsPermission(activity)) PermissionHelper.requestContactsPermissionForActivity(activity)
            break
        }
    }

    /**
     * Puts the stored selected shortcuts of one category into their slots and marks them selected
     */
    private fun mergeCategoryShortcuts(localShortcuts: ArrayList<EdgeShortcutInfo>, categoryShortcuts: List<ShortcutItem>, type: ShortcutType) {
        // For each stored entry, looks up the item with the same shortcutId in this category; for
        // example, a stored rank of 2 matching item X puts X in slot 2 and marks X selected with
        // rank 2.
        for (selectedShortcut in localShortcuts) {
            val index = categoryShortcuts.indexOfFirst { it.shortcutId == selectedShortcut.shortcutId }
            if (index != -1) {
                // rank!! throws if a stored entry has no rank.
                val spot = resolvePosition(selectedShortcut.rank!!)
                Logger.d(logTag, "Retrieved selected shortcut: "
                        + categoryShortcuts[index].displayLabel + " with position: " + selectedShortcut.rank + " putting at index: " + spot + " ")
                try {
                    // Remove then insert at the same index keeps the slot list at six items; a
                    // rank outside 0..5 throws, is logged, and the item is still marked selected
                    // below.
                    selectedShortcuts.removeAt(spot)
                    selectedShortcuts.add(spot, categoryShortcuts[index])
                } catch (e: IndexOutOfBoundsException) {
                    Logger.d(logTag, "Exception  while adding shortcut" + e)
                }
                categoryShortcuts[index].selected = true
                categoryShortcuts[index].rank = selectedShortcut.rank!!
            } else {
                Logger.d(logTag, " NO matching shortcutid for " + selectedShortcut.shortcutId + " at pos " + selectedShortcut.rank)
            }
        }
        // The category list is written back even when nothing matched.
        shortcutListViewModel.setShortcuts(categoryShortcuts, type)
    }

    /**
     * Returns the value unchanged, so a stored rank is used directly as the slot index.
     */
    private fun resolvePosition(position: Int): Int {
        return position
    }

    /**
     * Hands the current selection to the shortcut store, which init reads first, and stops
     * observing it until the next init.
     */
    fun saveShortcuts() {
        // Copies the list before handing it over; when the value is null nothing is saved, but
        // observation still stops.
        shortcutListViewModel.shortcutItems.value?.let { shortcutStore.replaceShortcuts(ArrayList(it)) }
        stopObserving()
    }

    fun stopObserving() {
        shortcutListViewModel.shortcutItems.removeObservers(activity)
    }

    override fun getItemCount(): Int {
        return selectedShortcuts.size
    }

    /**
     * Used to pad empty slots; onBindViewHolder and the drag callback recognise an empty slot by
     * an empty label or an empty shortcutId.
     */
    fun createPlaceholderItem(): AppItem {
        val key = AppShortcutKey("", "", "", -1, false)
        val defaultIcon: Drawable = activity.getDrawable(R.drawable.empty_shortcut)!!
        return AppItem(key, "", "", defaultIcon)
    }

    /**
     * Removes by index, which relies on each stored rank equaling its list position; with
     * [A(0),B(1),C(2)], deleting B removes index 1. The view model's own list is modified in
     * place.
     */
    private fun removeShortcutAt(deletedShortcut: ShortcutItem): ArrayList<EdgeShortcutInfo> {
        // The cast throws if the view model holds no list.
        val localShortcutList = shortcutListViewModel.shortcutItems.value as ArrayList<EdgeShortcutInfo>
        try {
            localShortcutList.removeAt(deletedShortcut.rank)
        } catch (e: IndexOutOfBoundsException) {
            Logger.d(logTag, "Exception  while removing shortcut $e")
        }
        return localShortcutList
    }

    /**
     * Removes stored shortcuts flagged as stale, saves the new order and tells the user.
     * Returns true if any were removed.
     */
    private fun handleStaleShortcuts(localShortcutList: ArrayList<EdgeShortcutInfo>): Boolean {
        // Entries whose selected flag is true are the ones removed; a null flag counts as not set.
        val invalidShortcuts = ArrayList<EdgeShortcutInfo>()
        for (shortcut in localShortcutList) {
            if(shortcut.selected == true) invalidShortcuts.add(shortcut)
        }
        if(invalidShortcuts.count() == 0) return false
        for(invalidShortcut in invalidShortcuts) {
            when(invalidShortcut.type) {
                (ShortcutType.APP.ordinal) -> {
                    // Throws if no context has been stored in AppContextHolder.
                    val ctx = AppContextHolder.getContext()!!
                    if(PermissionHelper.isShortcutAvailable(ctx, invalidShortcut.packageName!!)) {
                        CheckinPrefs.putBoolean(ctx, AnalyticsEvents.contactShortcutKey(), true)
                        AppUtils.setFeatureEnabled(ctx, true)
                    }
                }
                (ShortcutType.CONTACT.ordinal) -> {
                }
            }
            // Deleted from the repository first, then from the in-memory list, so both stay in
            // step.
            ShortcutRepository.delete(invalidShortcut)
            try {
                localShortcutList.remove(invalidShortcut)
            } catch (e: IndexOutOfBoundsException) {
                Logger.d(logTag, "Exception  while notify & remove stale shortcut " + e)
            }
            // The stored type is an enum ordinal and is mapped back to ShortcutType; an
            // out-of-range value throws.
            val shortcutType = ShortcutType.values()[invalidShortcut.type!!]
            deselectShortcut(shortcutType, invalidShortcut.shortcutId!!)
        }
        // Ranks are renumbered after the removals so they match list indices again before saving.
        val adjustedList = saveShortcutOrder(localShortcutList)
        ShortcutRepository.save(adjustedList)
        // The dialog can only be closed with its button, so the user has to acknowledge the
        // removal.
        val alertDialog: AlertDialog = AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.stale_shortcut_info))
                .setTitle(activity.getString(R.string.stale_shortcut_info_title))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ok_i_understand)) { dialog, _ -> dialog.dismiss() }
                .create()
        alertDialog.setCanceledOnTouchOutside(false) // make dialog non-cancellable
        alertDialog.show()
        return true
    }

    /**
     * Deselect shortcut from category livedata and update
     */
    private fun deselectShortcut(type: ShortcutType, shortcutId: String) {
        // !! throws if the view model has no live data for this type; a null value is logged and
        // ignored.
        val categoryShortcuts = shortcutListViewModel.getShortcutsLiveData(type)!!.value
        if (categoryShortcuts == null) {
            Logger.d(logTag, "Couldn't find shortcut in list. Returning.")
            return
        }

        val shortcutIndex = categoryShortcuts.indexOfFirst{ shortcutId == it.shortcutId }
        if (shortcutIndex == -1) return
        categoryShortcuts[shortcutIndex].selected = false
        // Rank -1 marks the item as unplaced; deleteEvent checks for this value.
        categoryShortcuts[shortcutIndex].rank = -1
        // Stores under the item's own shortcutType rather than the type parameter.
        shortcutListViewModel.setShortcuts(categoryShortcuts, categoryShortcuts[shortcutIndex].shortcutType)
    }

    /**
     * Builds the click handler at bind time, so position is fixed until the item is rebound.
     */
    @Synchronized
    private fun deleteEvent(holder: ShortcutViewHolder, position: Int): (View) -> Unit = {
        if (selectedShortcuts[position].rank == -1) {
            Logger.d(logTag, "Invalid shortcut. Position might have been updated.")
        } else {
            Logger.d(logTag, "Deleting shortcut: "
                    + selectedShortcuts[position].displayLabel
                    + " with position: " + selectedShortcuts[position].rank + " from index: " + position)
            // The steps run in a fixed order: repository removal, removal from the stored list by
            // rank, deselection, then renumbering and saving. The deleted item is captured before
            // the save so it is still available afterwards.
            CheckinPrefs.increment(activity, AnalyticsEvents.deleteEvent())
            ShortcutRepository.remove(selectedShortcuts[position])
            var adjustedList = removeShortcutAt(selectedShortcuts[position])
            deselectShortcut(selectedShortcuts[position].shortcutType, selectedShortcuts[position].shortcutId)
            // The save makes the observer refill the slots, so the deleted item is kept here.
            val deletedShortcut = selectedShortcuts[position]
            adjustedList = saveShortcutOrder(adjustedList)
            ShortcutRepository.save(adjustedList)

            // Read after saveShortcutOrder passed the new list size to setSelectedPosition; !!
            // below throws if it was never set.
            val remainingCount: Int? = shortcutListViewModel.selectedPositionLiveData.value
            // The activity's toast is cancelled unless all six slots are still in use.
            if (remainingCount != 6) {
                activity.getToast()?.cancel()
            }
            CheckinPrefs.putInt(activity, AnalyticsEvents.deleteCountKey(), remainingCount!!)
            val ctx = AppContextHolder.getContext()!!
            if (PermissionHelper.isAppShortcutAvailable(ctx, deletedShortcut)) {
                CheckinPrefs.putBoolean(ctx, AnalyticsEvents.contactShortcutKey(), true)
                AppUtils.setFeatureEnabled(ctx, true)
            }
        }
    }

    /**
     * Deletes all stored contact shortcuts and saves the new order
     */
    fun removeContactShortcuts() {
        // Contacts are collected in a first pass and removed in a second, because removing from a
        // list while iterating over it throws ConcurrentModificationException.
        val contacts: ArrayList<EdgeShortcutInfo> = ArrayList<EdgeShortcutInfo>()
        val storedShortcuts = shortcutListViewModel.shortcutItems.value as ArrayList<EdgeShortcutInfo>
        for (shortcut in storedShortcuts) {
            if (shortcut.type != ShortcutType.CONTACT.ordinal) continue
            contacts.add(shortcut)
        }
        Logger.d(logTag, "Found ${contacts.size} contact shortcuts")
        for (contact in contacts) {
            ShortcutRepository.delete(contact)
            try {
                storedShortcuts.remove(contact)
            } catch (e: IndexOutOfBoundsException) {
                Logger.d(logTag, "Exception  while removing stale shortcut $e")
            }
        }
        val adjustedList = saveShortcutOrder(storedShortcuts)
        ShortcutRepository.save(adjustedList)
    }

    /**
     * Assigns each entry its index as rank, so [X,Y,Z] gets ranks 0,1,2; indexOf finds the first
     * equal element, so this relies on the entries being distinct. The same list is modified and
     * returned.
     */
    private fun saveShortcutOrder(ordered: ArrayList<EdgeShortcutInfo>): ArrayList<EdgeShortcutInfo> {
        for (shortcut in ordered) {
            shortcut.rank = ordered.indexOf(shortcut)
        }
        shortcutListViewModel.setShortcutItems(ordered)
        shortcutListViewModel.setSelectedPosition(ordered.size)
        return ordered
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ShortcutViewHolder.
        val item = holder as ShortcutViewHolder
        item.selectedIcon.setImageDrawable(selectedShortcuts[position].icon)
        item.shortcut = selectedShortcuts[position]
        // An empty label marks a placeholder slot, which gets no minus icon and no click action.
        if (selectedShortcuts[position].label == "") {
            item.minusIcon.visibility = View.GONE
            item.shortcutItemLayout.setOnClickListener(null)
        } else {
            item.minusIcon.visibility = View.VISIBLE
            item.shortcutItemLayout.setOnClickListener(deleteEvent(item, position))
            // Returns true so the long press on the item view is reported as handled.
            item.shortcutItemLayout.setOnLongClickListener(object: View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    return true; //consume
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.shortcut_selected_item, parent, false)
        return ShortcutViewHolder(view)
    }

    /**
     * One drag can span several onMove steps; only the first source and the last target are kept,
     * and the new order is persisted once, in clearView when the item is dropped.
     */
    val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        private var dragFromPosition = -1
        private var dragToPosition = -1

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Swiping is disabled below, so swipeFlags is always 0.
            val swipeFlags = if (isItemViewSwipeEnabled) {
                ItemTouchHelper.END or ItemTouchHelper.START
            } else {
                0
            }
            return makeMovementFlags(movementFlagsFor(viewHolder.adapterPosition), swipeFlags)
        }

        override fun isLongPressDragEnabled(): Boolean {
            return true // drag and drop
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        // empty slots can't be dragged
        private fun movementFlagsFor(pos: Int): Int {
            // Returning 0 makes placeholder slots impossible to pick up.
            if (selectedShortcuts[pos].shortcutId == "") {
                return 0
            } else {
                return ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            }
        }

        // swipe is disabled
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // getItemViewType is not overridden, so every item has view type 0.
            if (source.itemViewType != target.itemViewType) {
                return false
            }
            val fromPosition = source.adapterPosition
            val toPosition = target.adapterPosition
            // Set only on the first step of a drag; clearView resets both positions to -1
            // afterwards.
            if(dragFromPosition == -1) dragFromPosition = fromPosition
            dragToPosition = toPosition; // might end up as last target before drop occurs!
            // don't drop on empty items
            if (selectedShortcuts[toPosition].shortcutId == "") {
                return false
            }
            try {
                // Each step is a remove and insert. Dragging A across [A,B,C] goes 0→1 giving
                // [B,A,C], then 1→2 giving [B,C,A], with from=0 and to=2.
                val shortcut: ShortcutItem = selectedShortcuts.removeAt(fromPosition)
                Logger.d(logTag, "${shortcut.displayLabel} moved from $fromPosition to $toPosition position")
                selectedShortcuts.add(toPosition, shortcut)
                notifyItemMoved(fromPosition, toPosition)
            } catch (e: IndexOutOfBoundsException) {
                Logger.d(logTag, "Exception  while removing shortcut $e")
            }
            return true
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // Nothing is persisted when the drag never moved or was dropped back where it started.
            if (!(dragFromPosition != -1 && dragToPosition != -1 && dragFromPosition != dragToPosition)) {
                // nothing was moved
                dragFromPosition = -1
                dragToPosition = -1
                return
            }
            var fromPosition = dragFromPosition
            var toPosition = dragToPosition
            // always start from lowest number for  updating db
            if (fromPosition > toPosition) {
                val temp: Int = fromPosition
                fromPosition = toPosition
                toPosition = temp
            }
            // Every slot in the range gets its index as rank; the stored entry with the same
            // shortcutId gets the same rank, and the slot item is also written to the repository.
            val localShortcutList = shortcutListViewModel.shortcutItems.value as ArrayList<EdgeShortcutInfo>
            for (i in fromPosition..toPosition) {
                val stablePos = resolvePosition(i)
                val selectedShortcut = selectedShortcuts[i]
                selectedShortcut.rank = stablePos
                val localPosition = localShortcutList.indexOfFirst { (it.shortcutId == selectedShortcut.shortcutId) }
                if (localPosition != -1) {
                        Logger.d(logTag, "Updates selected shortcut: "
                                + selectedShortcuts[i].displayLabel
                                + " with position: " + selectedShortcut.rank)
                    localShortcutList[localPosition].rank = stablePos
                }
                ShortcutRepository.update(selectedShortcut)
            }
            // sortedWith is stable, so entries outside the range keep their old ranks and relative
            // order.
            val sortedList: ArrayList<EdgeShortcutInfo> = ArrayList(localShortcutList.sortedWith(compareBy { it.rank }))
            shortcutListViewModel.setShortcutItems(sortedList)
            dragFromPosition = -1
            dragToPosition = -1
        }

    })

    companion object {
        // A single log tag taken from AppConfig is shared by every log call in this class.
        private val logTag = AppConfig.tag
    }
}
