/*
 * Keeps the shortcut picker's state in LiveData: one list each for app, tools and contact
 * shortcuts, the edge shortcut entries, and the selected position. Callers route by ShortcutType
 * through the getter and the setter, so the type-to-list mapping must match in both.
 */
package app.shortcuts.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.edge.db.EdgeShortcutInfo
import app.model.ShortcutItem
import app.model.ShortcutType

class ShortcutListViewModel : ViewModel() {
    private val appShortcuts = MutableLiveData<List<ShortcutItem>>()
    private val contactShortcuts = MutableLiveData<List<ShortcutItem>>()
    private val toolShortcuts = MutableLiveData<List<ShortcutItem>>()
    val shortcutItems = MutableLiveData<List<EdgeShortcutInfo>>()
    val selectedPositionLiveData = MutableLiveData<Int>()

    /**
     * Null until setSelectedPosition has been called.
     */
    val selectedPosition: Int?
        get() = selectedPositionLiveData.value

    /**
     * Any other ShortcutType yields null, so callers must handle that case.
     */
    fun getShortcutsLiveData(shortcutType: ShortcutType): MutableLiveData<List<ShortcutItem>>? =
        when (shortcutType) {
            ShortcutType.APP -> appShortcuts
            ShortcutType.TOOLS -> toolShortcuts
            ShortcutType.CONTACT -> contactShortcuts
            else -> null
        }

    fun refreshShortcutItems() {
        // Assigning the current value again makes LiveData notify its observers, so views redraw
        // without a new list.
        shortcutItems.value = shortcutItems.value
    }

    fun setShortcutItems(items: List<EdgeShortcutInfo>) {
        shortcutItems.setValue(items)
    }

    /**
     * Types with no list are dropped silently, and setValue must be called on the main thread.
     */
    fun setShortcuts(shortcuts: List<ShortcutItem>, shortcutType: ShortcutType) {
        when (shortcutType) {
            ShortcutType.APP -> appShortcuts.value = shortcuts
            ShortcutType.TOOLS -> toolShortcuts.value = shortcuts
            ShortcutType.CONTACT -> contactShortcuts.value = shortcuts
            else -> {}
        }
    }

    fun setSelectedPosition(position: Int) {
        selectedPositionLiveData.value = position
    }

    /**
     * Its picker is gone: the next picker gets a model of its own, without this one's lists of
     * apps that may since have been removed.
     */
    override fun onCleared() {
        ListViewModelFactory.getViewModelMap().values.remove(this)
    }
}
