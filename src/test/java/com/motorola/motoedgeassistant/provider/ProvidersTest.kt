/*
 * Robolectric tests that query the app's content providers through the application's content
 * resolver and check the answers against the double-tap preference, the attached displays, the
 * projection and the calling package. The `row` helper reads one path under the actions authority,
 * insists on exactly one row and turns it into a column-to-text map, while `setFeature` commits
 * the preference the VALUE column follows. The shortcut test installs packages with and without
 * the system flag, then switches the stylus provider's calling package to see which callers get a
 * cursor and which get null. The last test reads the search index row and expects a fresh search
 * provider to refuse an exported, URI-granting provider info.
 */
package com.motorola.motoedgeassistant.provider

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import androidx.preference.PreferenceManager
import com.motorola.motoedgeassistant.provider.appsettings.AppSettingsObserver
import com.motorola.motoedgeassistant.provider.settings.SettingsEdgeSearchProvider
import com.motorola.motoedgeassistant.ui.SettingsActivityEdge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDisplayManager

@RunWith(RobolectricTestRunner::class)
class ProvidersTest {
    /**
     * Declared with get(), so every access calls getApplication again instead of keeping the
     * instance seen when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Selection, selection arguments and sort order are all null, so a provider sees only the URI
     * and the optional projection.
     */
    private fun query(uri: String, projection: Array<String>? = null): Cursor? =
        app.contentResolver.query(Uri.parse(uri), projection, null, null, null)

    /** The one row of a path of the actions settings provider, column name to cell text. */
    private fun row(path: String, projection: Array<String>? = null): Map<String, String?> =
        query("content://com.motorola.motofpstouch.provider/$path", projection)!!.use { c ->
            assertEquals(path, 1, c.count)
            // The count was just asserted to be 1, so moving to the first row reaches the only
            // row.
            c.moveToFirst()
            // associate builds an insertion-ordered map, so the keys follow the cursor's column
            // order, which the projection test compares as a list; a null cell stays a key with a
            // null value.
            c.columnNames.indices.associate { c.getColumnName(it) to c.getString(it) }
        }

    /**
     * commit writes synchronously, so the very next query already sees the new value.
     */
    private fun setFeature(on: Boolean) = prefs.edit().putBoolean("is_double_tap_enabled", on).commit()

    @Test
    fun eachActionsPathAnswersItsRowWithTheFeatureState() {
        val v2 = listOf("actionscontainer/SETTINGS", "actionscontainer/edge")
        setFeature(true)
        // With the feature on, both V2 paths report VALUE "1".
        v2.forEach { assertEquals(it, "1", row(it)["VALUE"]) }
        // The test device has no side sensor: V2 reports the app disabled, V3 and V4 the feature unavailable
        listOf("features", "v4/features").forEach { assertEquals(it, "2", row(it)["VALUE"]) }
        setFeature(false)
        // With the feature off, VALUE turns "0" and ENABLED reads "2" on both V2 paths.
        v2.forEach { assertEquals(it, "0", row(it)["VALUE"]); assertEquals(it, "2", row(it)["ENABLED"]) }
        val edge = row("actionscontainer/edge")
        // The URI cell echoes the content URI of the path that was queried.
        assertEquals("content://com.motorola.motofpstouch.provider/actionscontainer/edge", edge["URI"])
        assertEquals("power_touch", row("v4/features")["_ID"])
        assertEquals("gestures", row("features")["FAMILY_ID"])
        listOf("families", "v4/families").forEach { assertEquals("gestures", row(it)["_ID"]) }
        listOf("heroes", "v4/heroes").forEach { assertEquals("power_touch", row(it)["HERO_ID"]) }
    }

    @Test
    fun heroIsEnabledOnlyWhileTheAppIsHidden() {
        // With only the built-in display, HERO_IS_ENABLED reads "1".
        assertEquals("1", row("heroes")["HERO_IS_ENABLED"])
        // Adding a second display of 1920 by 1080 dp turns the same cell to "2".
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp")
        assertEquals("2", row("heroes")["HERO_IS_ENABLED"])
    }

    @Test
    fun projectionLimitsColumnsAndUnknownPathFails() {
        // Only the projected columns come back, in the order the projection lists them.
        assertEquals(listOf("VALUE", "TITLE"), row("v4/features", arrayOf("VALUE", "TITLE")).keys.toList())
        assertEquals(listOf("HERO_ID"), row("heroes", arrayOf("HERO_ID")).keys.toList())
        listOf("families", "v4/families").forEach {
            // ACTION_EXTRA is present with a null cell, so map equality needs the explicit null
            // entry.
            assertEquals(mapOf("ACTION_EXTRA" to null, "_ID" to "gestures"), row(it, arrayOf("ACTION_EXTRA", "_ID")))
        }
        // An unknown path must throw UnsupportedOperationException from query; fail() throws
        // AssertionError, which the catch does not take, so a returned cursor fails the test.
        try {
            query("content://com.motorola.motofpstouch.provider/unknown")
            fail()
        } catch (e: UnsupportedOperationException) {
        }
    }

    private fun installSystemApp(name: String, system: Boolean) {
        // Registers the package with the shadow package manager so that provider checks on the
        // calling package can find it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().apply {
                packageName = name
                // FLAG_SYSTEM is what separates the allowed caller below from the refused one.
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
            }
        })
    }

    @Test
    fun shortcutSettingsAnswerListedSystemCallersOnly() {
        val settings = "content://com.motorola.motofpstouch.shortcuts.settings/"
        val expanded = "content://com.motorola.motofpstouch.shortcuts.stylus/shortcuts_panel_status_expanded"
        // The registered stylus provider instance is needed so its shadow can change the calling
        // package.
        val provider = ShadowContentResolver.getProvider(Uri.parse(expanded))
        installSystemApp("com.android.systemui", true)
        installSystemApp("com.motorola.freeform", false)
        // The observer is registered before the preferences change, so the commit below can lead
        // to a notification on the gesture_enabled URI.
        AppSettingsObserver.register(app)
        var notified = false
        app.contentResolver.registerContentObserver(Uri.parse(settings + "gesture_enabled"), false,
            object : ContentObserver(null) {
                override fun onChange(selfChange: Boolean) { notified = true }
            })
        // After these two preferences are committed, the expanded-panel cell and gesture_enabled
        // both read 1, and the observer is expected to have fired.
        prefs.edit().putBoolean("is_panel_showing", true).putBoolean("is_swipe_enabled", true).commit()
        shadowOf(provider).setCallingPackage("com.android.systemui")
        query(expanded)!!.use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
        // Each settings path answers one row whose first column is named the same as the path.
        listOf("is_up", "backup_enabled", "restore_enabled", "display_recommendations", "app_version",
            "double_tap_disabled", "shortcuts", "gesture_enabled").forEach { path ->
            query(settings + path)!!.use { assertEquals(path, it.getColumnName(0)); assertEquals(1, it.count) }
        }
        query(settings + "gesture_enabled")!!.use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
        assertTrue(notified)
        shadowOf(provider).setCallingPackage("com.motorola.freeform")
        // com.motorola.freeform is installed but lacks FLAG_SYSTEM, and gets null instead of a
        // cursor.
        assertNull(query(expanded))
        shadowOf(provider).setCallingPackage("com.example.other")
        // A package that was never installed also gets null.
        assertNull(query(settings + "is_up"))
    }

    @Test
    fun searchProviderAttachesWithTheManifestPermissionsOnly() {
        // The search authority exposes exactly one indexable row, keyed to the edge touch setting
        // and targeting the edge settings activity.
        query("content://com.motorola.motofpstouch.search/settings/indexables_raw")!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("com.motorola.motoedgeassistant.edge_touch", it.getString(it.getColumnIndex("key")))
            assertEquals(SettingsActivityEdge::class.java.name, it.getString(it.getColumnIndex("intentTargetClass")))
        }
        try {
            // Attaching a new provider instance with exported and grantUriPermissions set must
            // throw SecurityException; the empty catch lets the test pass, and fail() is reached
            // otherwise.
            SettingsEdgeSearchProvider().attachInfo(app, ProviderInfo().apply {
                authority = "com.motorola.motofpstouch.search"
                exported = true
                grantUriPermissions = true
            })
            fail()
        } catch (e: SecurityException) {
        }
    }
}
