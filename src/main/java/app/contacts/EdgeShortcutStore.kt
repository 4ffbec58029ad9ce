/*
 * Keeps an in-memory list of ItemKey values that mirrors the shortcut database rows.
 * replaceShortcuts converts each EdgeShortcutInfo with ItemKey.fromDbValue and swaps in the whole
 * list, getShortcuts returns a copy, and getSelectedShortcuts converts each key back with
 * toDbValue. All three methods lock on the instance, so a reader never sees a half-replaced list.
 */
package app.contacts

import android.content.Context
import app.edge.db.EdgeShortcutInfo
import app.model.ItemKey
import app.util.AppConfig
import app.util.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Edge Shortcut Repository class
 */
class EdgeShortcutStore : KoinComponent {

    private val TAG = AppConfig.tag

    private val shortcuts = mutableListOf<ItemKey>()
    private val shortcutCache: ShortcutCache by inject()
    private val toolsRegistry: ToolsRegistry by inject()

    @Synchronized
    fun getShortcuts(context: Context):List<ItemKey> {
        // A snapshot is returned, so later replaceShortcuts calls do not change a list the caller
        // already holds.
        return shortcuts.toList()
    }

    @Synchronized
    fun getSelectedShortcuts(context: Context):ArrayList<EdgeShortcutInfo> {
        val shortcutInfoList = ArrayList<EdgeShortcutInfo>()
        shortcuts.forEach {
            shortcutInfoList.add(it.toDbValue())
        }
        return shortcutInfoList
    }

    @Synchronized
    fun replaceShortcuts(newList: ArrayList<EdgeShortcutInfo>) {
        Logger.log(TAG,"shortCutDBList update  list size ${newList.size}")
        // Every item is converted before the clear, so if fromDbValue throws, the previous list
        // stays intact.
        val newItemList = newList.map {
            Logger.log(TAG,"List item ${it.getId()} ${it.getType()} postion ${it.getPosition()}")

            ItemKey.fromDbValue(it)
        }
        shortcuts.clear()
        shortcuts.addAll(newItemList)
    }
}
