/*
 * Defines a Room database with one table, EdgeShortcutInfo, at schema version 3, and a
 * reference-counted shared instance kept in the companion. Callers pair acquireInstance or
 * acquireInstanceWithCallback with releaseInstance, and the release that brings the count to zero
 * closes the database. Two hand-written migrations carry older tables forward: the first rebuilds
 * the table and remaps contact ids, the second prefixes app shortcut ids with their package name.
 * When built through the callback variant, every open queues work on a single background thread.
 * That work counts the rows, stores the count and an empty flag, and takes and releases its own
 * reference.
 */
package com.motorola.shortcutspanel.shortcuts.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.checkin.CheckinKeys
import app.checkin.CheckinPrefs
import app.util.AppConfig
import app.util.Logger
import app.model.ShortcutType
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.contacts.ShortcutCache
import app.contacts.ToolsRegistry
import app.edge.db.EdgeShortcutInfo
import app.edge.db.ShortcutDao
import shortcut.AppUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A Database for managing Edge Panel Shortcuts
 */
@Database(entities = [EdgeShortcutInfo::class], version = 3, exportSchema = false)
abstract class EdgeShortcutDatabase : RoomDatabase(), KoinComponent {

    /**
     * Both are resolved through Koin on first access, not when the database object is built.
     */
    private val shortcutCache: ShortcutCache by inject()
    private val toolsRegistry: ToolsRegistry by inject()

    abstract fun getEdgeShortcutDao(): ShortcutDao

    companion object {

        /**
         * Only acquire and release change instanceCount. The last release closes and clears the
         * shared instance, so the next acquire opens the database again.
         */
        private var instance: EdgeShortcutDatabase? = null
        private var instanceCount = 0

        private val databaseTag = AppConfig.tag

        /**
         * A single thread runs the open-callback tasks one at a time, in the order they were
         * queued.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()

        /**
         * All rows are read into memory, the table is dropped and recreated by createTable, and
         * the rows are reinserted. This all happens in one transaction, so a failure leaves the
         * old table as it was.
         */
        private val migration1To2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Logger.debug(databaseTag, "DB migration 1 -> 2")
                database.beginTransaction()
                try {
                    val cursor = database.query("SELECT * FROM EdgeShortcutInfo")
                    val contentValues = mutableListOf<ContentValues>()
                    while (cursor.moveToNext()) {
                        val content = ContentValues()
                        content.put(
                            "packageName",
                            cursor.getString(cursor.getColumnIndex("packageName"))
                        )
                        content.put("user", cursor.getString(cursor.getColumnIndex("user")))
                        content.put(
                            "contactName",
                            cursor.getString(cursor.getColumnIndex("contactName"))
                        )
                        content.put(
                            "contactNumber",
                            cursor.getString(cursor.getColumnIndex("contactNumber"))
                        )
                        content.put(
                            "edgeShortcutType",
                            cursor.getInt(cursor.getColumnIndex("edgeShortcutType"))
                        )
                        content.put("position", cursor.getInt(cursor.getColumnIndex("position")))
                        content.put("stale", cursor.getInt(cursor.getColumnIndex("stale")))
                        // getColumnIndex gives -1 for a column the old table lacks, so
                        // activityName is copied only when it exists.
                        cursor.getColumnIndex("activityName").let {
                            if (it != -1)
                                content.put("activityName", cursor.getString(it))
                        }
                        // When the old table has a non-null contactId, it becomes the shortcutId
                        // and the old shortcutId moves to lookupKey. For example, contactId "42"
                        // and shortcutId "abc" become shortcutId "42" and lookupKey "abc". When
                        // contactId is null, lookupKey is left unset.
                        val contactIdColumnIndex = cursor.getColumnIndex("contactId")
                        if (contactIdColumnIndex == -1) {
                            content.put(
                                "shortcutId",
                                cursor.getString(cursor.getColumnIndex("shortcutId"))
                            )
                            content.put(
                                "lookupKey",
                                cursor.getString(cursor.getColumnIndex("lookupKey"))
                            )
                        } else {
                            if (cursor.getString(contactIdColumnIndex) == null) {
                                content.put(
                                    "shortcutId",
                                    cursor.getString(cursor.getColumnIndex("shortcutId"))
                                )
                            } else {
                                content.put("shortcutId", cursor.getString(contactIdColumnIndex))
                                content.put(
                                    "lookupKey",
                                    cursor.getString(cursor.getColumnIndex("shortcutId"))
                                )
                            }
                        }
                        contentValues.add(content)
                    }
                    // The cursor is closed before the table it reads from is dropped.
                    cursor.close()
                    database.execSQL("DROP TABLE IF EXISTS EdgeShortcutInfo")
                    createTable(database)
                    contentValues.forEach {
                        database.insert("EdgeShortcutInfo", SQLiteDatabase.CONFLICT_NONE, it)
                    }
                    // The transaction is marked successful only after every row is reinserted;
                    // otherwise endTransaction in the finally block rolls everything back.
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
        }

        /**
         * APP rows get a shortcutId of the form "packageName|shortcutId". For example, packageName
         * "com.example.mail" with shortcutId "inbox" becomes "com.example.mail|inbox". Rows of whole
         * apps, whose id starts with ShortcutCache.appTypePrefix, keep their id.
         */
        private val migration2To3 = object : Migration(2, 3) {

            override fun migrate(database: SupportSQLiteDatabase) {
                Logger.debug(databaseTag, "DB migration 2 -> 3")
                database.beginTransaction()
                try {
                    val cursor = database.query("SELECT * FROM EdgeShortcutInfo")
                    while (cursor.moveToNext()) {
                        val shortcutId = cursor.getString(cursor.getColumnIndex("shortcutId"))
                        // The type is stored as the enum ordinal, so which rows count as APP
                        // depends on the order of ShortcutType's constants.
                        if (cursor.getInt(cursor.getColumnIndex("edgeShortcutType")) ==
                            ShortcutType.APP.ordinal
                        ) {
                            if (!shortcutId.startsWith(ShortcutCache.appTypePrefix)) {
                                val packageName =
                                    cursor.getString(cursor.getColumnIndex("packageName"))
                                val newShortcutId = "$packageName|$shortcutId"
                                // The update finds the row by its old shortcutId value, which is
                                // the table's primary key.
                                database.execSQL(
                                    "UPDATE EdgeShortcutInfo" +
                                            " SET shortcutId = ? " +
                                            "WHERE shortcutId = ?;",
                                    arrayOf<Any?>(newShortcutId, shortcutId)
                                )
                            }
                        }
                    }
                    cursor.close()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
        }

        /**
         * Room checks the migrated table against the EdgeShortcutInfo entity, so the column names,
         * types and nullability here must agree with it.
         */
        private fun createTable(database: SupportSQLiteDatabase) {
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS EdgeShortcutInfo(" +
                        "shortcutId text PRIMARY KEY Not Null," +
                        "packageName text ," +
                        "user text ," +
                        "contactName text ," +
                        "contactNumber text ," +
                        "lookupKey text ," +
                        "edgeShortcutType INTEGER ," +
                        "position INTEGER ," +
                        "stale INTEGER ," +
                        "activityName text)"
            )
        }

        /**
         * These let code outside the companion reach the private migration objects.
         */
        fun getMigration1To2(): Migration {
            return migration1To2
        }

        fun getMigration2To3(): Migration {
            return migration2To3
        }

        /**
         * onOpen runs on whatever thread opened the database, and Room rejects queries on the main
         * thread unless the builder allows them, which this one does not. So the count query is
         * moved to the executor.
         */
        private fun scheduleOnOpen(context: Context) {
            executor.execute { onDatabaseOpened(context) }
        }

        private fun onDatabaseOpened(context: Context) {
            Logger.info(databaseTag, "Callback when Database is opened")
            // Taking a reference keeps another caller's last release from closing the database
            // mid-query. A count of 0 stores true as the empty-list flag.
            val count = acquireInstance(context).getEdgeShortcutDao().getCount()
            CheckinPrefs.putInt(context, CheckinKeys.shortcutCountKey(), count)
            AppUtils.setShortcutListEmpty(context, count == 0)
            releaseInstance()
        }

        @Synchronized
        fun releaseInstance() {
            // For example, two acquires followed by two releases take the count from 2 to 1 to 0,
            // and only the second release closes the database.
            instanceCount--
            Logger.info(databaseTag, "DB instance destroying. Count: $instanceCount")
            if (instanceCount == 0) {
                instance?.close()
                instance = null
            }
        }

        @Synchronized
        fun acquireInstanceWithCallback(context: Context): EdgeShortcutDatabase {
            // Whichever acquire variant builds the instance decides whether it has the open
            // callback. A later call to the other variant reuses that instance as it is until the
            // count reaches zero and it is rebuilt.
            if (instance == null) {
                instance =
                    Room.databaseBuilder(
                        context,
                        EdgeShortcutDatabase::class.java,
                        "edge-shortcut-database"
                    )
                        .addMigrations(migration1To2, migration2To3)
                        .addCallback(object : RoomDatabase.Callback() {
                            override fun onCreate(db: SupportSQLiteDatabase) {
                                super.onCreate(db)
                                Logger.debug(databaseTag, "OnCreate callback of DB")
                            }

                            // Room calls onOpen each time it opens the underlying database, after
                            // any migrations. onCreate runs only when the file is first created.
                            override fun onOpen(db: SupportSQLiteDatabase) {
                                super.onOpen(db)
                                scheduleOnOpen(context)
                            }
                        })
                        .build()
                Logger.debug(databaseTag, "Created new DBInstance with callback $instance")
            }
            // The count goes up on every call, including when an existing instance is reused.
            instanceCount++
            Logger.info(databaseTag, "DB instance created. Count: $instanceCount")
            return instance!!
        }

        @Synchronized
        fun acquireInstance(context: Context): EdgeShortcutDatabase {
            // Both variants use the same file name and migrations, so they open the same database.
            if (instance == null) {
                instance =
                    Room.databaseBuilder(
                        context,
                        EdgeShortcutDatabase::class.java,
                        "edge-shortcut-database"
                    )
                        .addMigrations(migration1To2, migration2To3)
                        .build()
                Logger.debug(databaseTag, "Created new DBInstance without callback $instance")
            }
            instanceCount++
            Logger.info(databaseTag, "DB instance created without callback. Count: $instanceCount")
            return instance!!
        }
    }
}
