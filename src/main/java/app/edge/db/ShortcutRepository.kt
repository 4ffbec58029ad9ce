package app.edge.db

import android.content.Context
import androidx.lifecycle.LiveData
import app.model.AppItem
import app.model.ContactItem
import app.model.ShortcutItem
import app.model.ToolItem
import app.util.AppConfig
import app.util.Logger
import com.motorola.shortcutspanel.shortcuts.database.EdgeShortcutDatabase
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * The one home of the stored shortcuts. Room refuses queries on the main thread, and many callers
 * run there, so every database call runs on one worker thread in the order the calls were made:
 * writes are queued, reads wait for their result.
 */
object ShortcutRepository {

    private val TAG = AppConfig.tag

    private val worker = Executors.newSingleThreadExecutor()

    private var database: EdgeShortcutDatabase? = null

    /** Opens not yet closed; the database is released to its holder when it drops to 0. */
    private var openCount = 0

    private fun dao(): ShortcutDao? = database?.getEdgeShortcutDao()

    private fun <T> read(block: () -> T): T = worker.submit(Callable { block() }).get()

    private fun write(block: (ShortcutDao) -> Unit) {
        worker.execute {
            dao()?.let(block) ?: Logger.error(TAG, "Shortcut database is not open")
        }
    }

    fun init(context: Context) {
        val appContext = context.applicationContext
        worker.execute {
            database = EdgeShortcutDatabase.acquireInstanceWithCallback(appContext)
            openCount++
        }
    }

    fun open(context: Context) = init(context)

    fun close() {
        worker.execute {
            if (openCount > 0) {
                EdgeShortcutDatabase.releaseInstance()
                if (--openCount == 0) database = null
            }
        }
    }

    fun release() = close()

    fun getAllShortcuts(): List<EdgeShortcutInfo> = read { dao()?.getAll() ?: ArrayList() }

    fun getAll(): List<EdgeShortcutInfo> = getAllShortcuts()

    fun getShortcutsLiveData(): LiveData<List<EdgeShortcutInfo>>? = read { dao()?.getAllLiveData() }

    fun insertShortcut(shortcut: ShortcutItem) {
        val info = toEdgeShortcutInfo(shortcut)
        write { it.insert(info) }
    }

    fun update(shortcut: EdgeShortcutInfo) = write { it.update(shortcut) }

    fun update(shortcut: ShortcutItem) = update(toEdgeShortcutInfo(shortcut))

    fun updateShortcuts(shortcuts: List<EdgeShortcutInfo>) {
        val list = ArrayList(shortcuts)
        write { it.updateAll(list) }
    }

    fun save(shortcuts: ArrayList<EdgeShortcutInfo>) {
        val list = ArrayList(shortcuts)
        write { it.insertAll(list) }
    }

    /** Stores exactly these shortcuts, in place of all stored ones. */
    fun replaceShortcuts(shortcuts: ArrayList<ShortcutItem>) {
        val list = shortcuts.map { toEdgeShortcutInfo(it) }
        write { dao ->
            database!!.runInTransaction {
                dao.deleteAll()
                dao.insertAll(list)
            }
        }
    }

    fun delete(shortcut: EdgeShortcutInfo) = write { it.delete(shortcut) }

    fun remove(shortcut: ShortcutItem) = delete(toEdgeShortcutInfo(shortcut))

    fun deleteShortcut(shortcut: ShortcutItem) = remove(shortcut)

    /** The row of a picked shortcut: its key's columns, at the item's rank. */
    fun toEdgeShortcutInfo(shortcut: ShortcutItem): EdgeShortcutInfo {
        val info = when (shortcut) {
            is AppItem -> shortcut.keyApp.toDbValue()
            is ContactItem -> shortcut.keyApp.toDbValue()
            is ToolItem -> shortcut.keyApp.toDbValue()
            else -> EdgeShortcutInfo().also { it.id = shortcut.shortcutId }
        }
        info.position = shortcut.rank
        return info
    }
}
