package app.edge.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

/**
 * Reads and writes of the stored shortcuts. Lists come in position order, so that a list index
 * is the shortcut's rank.
 */
@Dao
interface ShortcutDao {

    @Query("SELECT COUNT(*) FROM EdgeShortcutInfo")
    fun getCount(): Int

    @Query("SELECT * FROM EdgeShortcutInfo ORDER BY position")
    fun getAll(): List<EdgeShortcutInfo>

    @Query("SELECT * FROM EdgeShortcutInfo ORDER BY position")
    fun getAllLiveData(): LiveData<List<EdgeShortcutInfo>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(shortcut: EdgeShortcutInfo)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(shortcuts: List<EdgeShortcutInfo>)

    @Update
    fun update(shortcut: EdgeShortcutInfo)

    @Update
    fun updateAll(shortcuts: List<EdgeShortcutInfo>)

    @Delete
    fun delete(shortcut: EdgeShortcutInfo)

    @Query("DELETE FROM EdgeShortcutInfo")
    fun deleteAll()
}
