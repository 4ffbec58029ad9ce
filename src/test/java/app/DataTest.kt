/*
 * Robolectric tests of the shortcut data layer: the shortcut database across restarts and schema
 * upgrades, the installed-app cache, the tool list, and the contacts repository and sync service
 * fed by a fake contacts provider. Results produced on the app's worker threads are polled for,
 * with the main looper drained between polls. Every test that opens the database waits for its
 * open callback to record the row count and release the database before closing, so the next open
 * starts from a settled state.
 */
package app

import android.Manifest
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import app.checkin.CheckinKeys
import app.contacts.ContactSyncService
import app.contacts.ContactsRepository
import app.contacts.ShortcutAction
import app.contacts.ShortcutCache
import app.contacts.ToolsRegistry
import app.edge.db.ShortcutRepository
import app.model.AppItem
import app.model.AppShortcutKey
import app.model.ContactItem
import app.model.ContactKey
import app.model.PhoneItem
import app.model.ShortcutType
import app.model.ToolItem
import app.model.ToolKey
import app.util.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DataTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Runs the main looper until [value] gives a result; the app's workers run meanwhile. */
    private fun <T> await(value: () -> T?): T {
        // Polls for up to five seconds; check throws IllegalStateException with "timed out" after
        // the deadline. Null means not ready yet, so this cannot wait for a value that is
        // legitimately null.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Waits for the database's open callback to count the rows, then closes the repository. */
    private fun countThenClose(): Int {
        val prefs = app.getSharedPreferences("CheckinPrefs", 0)
        // Until the callback writes the count, the lookup is null and await keeps polling.
        val count = await { prefs.all[CheckinKeys.shortcutCountKey()] as Int? }
        // The callback lets go of the database just after storing the count, which it logs.
        await {
            // Only the latest DB instance log line counts: it must be the destroying one, so a
            // creating line logged after it keeps the wait going.
            ShadowLog.getLogsForTag(AppConfig.tag).lastOrNull { it.msg.startsWith("DB instance") }
                ?.takeIf { it.msg.startsWith("DB instance destroying") }
        }
        // Clearing the count makes the next countThenClose wait for a fresh value instead of
        // returning this one.
        prefs.edit().clear().commit()
        ShortcutRepository.close()
        return count
    }

    private fun appItem(pkg: String, rank: Int) =
        AppItem(AppShortcutKey("MOT_EA_APP_TYPE:$pkg", pkg, "UserHandle{0}", -1, false), pkg, pkg, null)
            .also { it.rank = rank }

    @Test
    fun pickedShortcutsSurviveADatabaseRestartInPositionOrder() {
        ShortcutRepository.init(app)
        // Inserted with ranks 2, 0, 1, so the read-back checks that rank becomes the stored
        // position and rows come back ordered by position, not insertion.
        ShortcutRepository.insertShortcut(appItem("com.example.mail", 2))
        ShortcutRepository.insertShortcut(
            ToolItem(ToolKey("action_screen_shot", "action_screen_shot", -1, false), "Shot", "Shot", null)
                .also { it.rank = 0 })
        ShortcutRepository.insertShortcut(
            ContactItem(ContactKey("7", "lk", "Ann", "555", -1, false), "0", "555", "Ann", null)
                .also { it.rank = 1 })
        countThenClose()

        ShortcutRepository.open(app)
        // Read while the repository is still open; the count of 3 is the row total the reopen's
        // callback sees.
        val rows = ShortcutRepository.getAllShortcuts()
        assertEquals(3, countThenClose())
        // The contact row's id is its contact id "7"; its lookup key is kept in lookupKey.
        assertEquals(listOf("action_screen_shot", "7", "MOT_EA_APP_TYPE:com.example.mail"), rows.map { it.id })
        assertEquals(listOf(0, 1, 2), rows.map { it.position })
        assertEquals(ShortcutType.CONTACT.ordinal, rows[1].type)
        assertEquals(listOf("Ann", "555", "lk"), listOf(rows[1].contactName, rows[1].phoneNumber, rows[1].lookupKey))
    }

    /**
     * Writes a database file under the repository's name at the given schema version, so the next
     * init meets an old schema.
     */
    private fun oldDatabase(version: Int, create: String, vararg inserts: String) {
        val file = app.getDatabasePath("edge-shortcut-database")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(create)
            inserts.forEach { db.execSQL(it) }
            db.version = version
        }
    }

    @Test
    fun versionOneAndTwoDatabasesMigrateToThreeWithTheirRows() {
        // Version 1 kept the lookup key in shortcutId and the contact id in contactId; after the
        // upgrade, 42 is the id and lk1 moves to lookupKey.
        oldDatabase(
            1,
            "CREATE TABLE EdgeShortcutInfo(shortcutId TEXT PRIMARY KEY NOT NULL, contactId TEXT, " +
                "packageName TEXT, user TEXT, contactName TEXT, contactNumber TEXT, " +
                "edgeShortcutType INTEGER, position INTEGER, stale INTEGER)",
            "INSERT INTO EdgeShortcutInfo VALUES('lk1', '42', NULL, NULL, 'Ann', '555', 2, 0, 0)",
            "INSERT INTO EdgeShortcutInfo VALUES('MOT_EA_APP_TYPE:p', NULL, 'p', 'u', NULL, NULL, 0, 1, 0)"
        )
        ShortcutRepository.init(app)
        val v1 = ShortcutRepository.getAll()
        assertEquals(2, countThenClose())
        assertEquals(listOf("42", "MOT_EA_APP_TYPE:p"), v1.map { it.id })
        assertEquals(listOf("lk1", "Ann", "555"), listOf(v1[0].lookupKey, v1[0].contactName, v1[0].phoneNumber))

        app.deleteDatabase("edge-shortcut-database")
        // In version 2, an app row whose id is not its package ('inbox' under com.example.mail) is
        // expected to come out as package|id; prefixed app ids and tool ids keep their form.
        oldDatabase(
            2,
            "CREATE TABLE EdgeShortcutInfo(shortcutId text PRIMARY KEY Not Null, packageName text, " +
                "user text, contactName text, contactNumber text, lookupKey text, " +
                "edgeShortcutType INTEGER, position INTEGER, stale INTEGER, activityName text)",
            "INSERT INTO EdgeShortcutInfo VALUES('inbox', 'com.example.mail', 'u', NULL, NULL, NULL, 0, 0, 0, NULL)",
            "INSERT INTO EdgeShortcutInfo VALUES('MOT_EA_APP_TYPE:p', 'p', 'u', NULL, NULL, NULL, 0, 1, 0, NULL)",
            "INSERT INTO EdgeShortcutInfo VALUES('action_screen_shot', NULL, NULL, NULL, NULL, NULL, 1, 2, 0, 'a')"
        )
        ShortcutRepository.init(app)
        val v2 = ShortcutRepository.getAll()
        assertEquals(3, countThenClose())
        assertEquals(listOf("com.example.mail|inbox", "MOT_EA_APP_TYPE:p", "action_screen_shot"), v2.map { it.id })
    }

    /**
     * Adds the package with one activity, pkg.Main; a null filter leaves that activity without a
     * launcher filter.
     */
    private fun install(pkg: String, filter: IntentFilter?, enabled: Boolean = true) {
        val appInfo = ApplicationInfo().also { it.packageName = pkg; it.enabled = enabled }
        shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = pkg; it.applicationInfo = appInfo })
        val main = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(main)
        filter?.let { shadowOf(app.packageManager).addIntentFilterForActivity(main, it) }
    }

    private fun launcher() = IntentFilter(Intent.ACTION_MAIN).also { it.addCategory(Intent.CATEGORY_LAUNCHER) }

    @Test
    fun appListHoldsTheInstalledEnabledLauncherApps() {
        install("com.example.mail", launcher())
        install("com.example.off", launcher(), enabled = false)
        install("com.example.service", null)
        val cache = GlobalContext.get().get<ShortcutCache>()
        // The cache fills its observable value later, so await polls until it has loaded; the
        // disabled app and the one without a launcher activity must be left out.
        val ids = await { cache.getAllItems(app).value }.map { it.shortcutId }
        assertTrue(ids.contains("MOT_EA_APP_TYPE:com.example.mail"))
        assertFalse(ids.contains("MOT_EA_APP_TYPE:com.example.off"))
        assertFalse(ids.contains("MOT_EA_APP_TYPE:com.example.service"))
    }

    @Test
    fun toolsListedAreThoseAvailableOnTheDevice() {
        val tools = GlobalContext.get().get<ToolsRegistry>()
        // With no extra package only the screenshot tool is offered; installing a package whose
        // activity answers the desktop action adds a second tool on the next observation.
        assertEquals(listOf(ShortcutAction.ACTION_SCREEN_SHOT), tools.observeTools(app).value!!.map { it.id })
        install("com.motorola.mobiledesktop", IntentFilter("com.motorola.mobiledesktop.rdp_desktop")
            .also { it.addCategory(Intent.CATEGORY_DEFAULT) })
        assertEquals(listOf(ShortcutAction.ACTION_SCREEN_SHOT, ShortcutAction.ACTION_READY_FOR),
            tools.observeTools(app).value!!.map { it.id })
    }

    /** The phone rows of a contacts provider; it announces changes as the real one does. */
    class Contacts : ContentProvider() {
        private lateinit var db: SQLiteDatabase
        override fun onCreate(): Boolean {
            // A null path gives an in-memory database, so each run starts empty.
            db = SQLiteDatabase.create(null)
            db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, data1 TEXT, starred INTEGER)")
            return true
        }
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            if (uri == Phone.CONTENT_URI) db.query("data", projection, selection, args, null, null, sort) else null
        /**
         * Insert sends no change notice, so the seeded rows are in place before anything watches;
         * only update and delete announce a change, on the Contacts URI.
         */
        override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, db.insert("data", null, values))
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) =
            db.update("data", values, selection, args).also { changed() }
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) =
            db.delete("data", selection, args).also { changed() }
        override fun getType(uri: Uri): String? = null
        private fun changed() = context!!.contentResolver.notifyChange(ContactsContract.Contacts.CONTENT_URI, null)
    }

    private fun contacts(vararg rows: String) {
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Each row string is id,lookup,name,number; the lookup key lk-a marks its rows starred.
        rows.forEach { row ->
            val (id, lookup, name, number) = row.split(",")
            app.contentResolver.insert(Phone.CONTENT_URI, ContentValues().also {
                it.put("_id", id); it.put("lookup", lookup); it.put("display_name", name); it.put("data1", number)
                it.put("starred", if (lookup == "lk-a") 1 else 0)
            })
        }
    }

    @Test
    fun aPhoneItemIsUnequalToNullAndToOtherTypes() {
        // Equality ignores the first argument: PhoneItem("2", "555") equals PhoneItem("1", "555"),
        // as the last assertion expects.
        val item = PhoneItem("1", "555")
        assertFalse(item.equals(null) || item.equals("555"))
        assertEquals(PhoneItem("2", "555"), item)
    }

    @Test
    fun contactsAppearFromTheContactsProvider() {
        contacts("1,lk-b,Bob,555 1", "2,lk-a,Ann,555 2", "3,lk-a,Ann,555 3")
        val repository = GlobalContext.get().get<ContactsRepository>()
        repository.requestSync(app)
        val rows = await { repository.getContactsLiveData().value }
        // Expected: starred Ann first; each contact has a header row keyed by lookup key with an
        // empty number, then one row per number keyed by data id; all rows carry the favourite
        // flag as "1" or "0".
        assertEquals(listOf("lk-a", "2", "3", "lk-b", "1"), rows.map { it.shortcutId })
        assertEquals(listOf("", "555 2", "555 3", "", "555 1"), rows.map { it.keyApp.value })
        assertEquals(listOf("Ann", "Ann", "Ann", "Bob", "Bob"), rows.map { it.displayLabel })
        assertEquals(listOf("1", "1", "1", "0", "0"), rows.map { it.favourite })
    }

    @Test
    fun aContactRenamedOrDeletedInTheProviderUpdatesOrMarksItsStoredShortcut() {
        contacts("1,lk-a,Ann,555", "2,lk-b,Bob,777")
        ShortcutRepository.init(app)
        // Positions 0 and 1 fix that index 0 is Ann and index 1 is Bob in the reads below.
        ShortcutRepository.save(arrayListOf(
            ContactKey("1", "lk-a", "Ann", "555", 0, false).toDbValue(),
            ContactKey("2", "lk-b", "Bob", "777", 1, false).toDbValue()))
        val service = Robolectric.buildService(ContactSyncService::class.java).create()
        await { GlobalContext.get().get<ContactsRepository>().getContactsLiveData().value }

        app.contentResolver.update(Phone.CONTENT_URI, ContentValues().also { it.put("display_name", "Anna") }, "_id = 1", null)
        app.contentResolver.delete(Phone.CONTENT_URI, "_id = 2", null)
        // The rename is expected to update Ann's stored name and the delete to mark Bob's row
        // stale; polling stops when both show.
        val rows = await {
            ShortcutRepository.getAll().takeIf { it[0].contactName == "Anna" && it[1].stale == true }
        }
        assertEquals(listOf(false, true), rows.map { it.stale })
        service.destroy()
        countThenClose()
    }

    @Test
    fun contactSyncDestroyedWhileWaitingForThePermissionWatchesNoContacts() {
        ShortcutRepository.init(app)
        ShortcutRepository.save(arrayListOf(ContactKey("1", "lk-a", "Ann", "555", 0, false).toDbValue()))
        val service = Robolectric.buildService(ContactSyncService::class.java).create()
        // Without the permission, a stored contact shortcut makes the service check again in 2 s.
        await { shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.takeIf { !it.isZero } }
        service.destroy()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Runs past the retry time with the permission now granted; no contacts observer may be
        // registered, because the service was destroyed first.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        // The observer would be registered on this exact URI, which carries the address book index
        // parameter.
        val uri = ContactsContract.Contacts.CONTENT_URI.buildUpon()
            .appendQueryParameter("android.provider.extra.ADDRESS_BOOK_INDEX", "true").build()
        assertTrue(shadowOf(app.contentResolver).getContentObservers(uri).isEmpty())
        countThenClose()
    }
}
