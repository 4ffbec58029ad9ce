/*
 * Lets other processes read and write shortcut settings: every query, insert and update first
 * checks that the caller is one of four listed packages installed as a system app, then maps the
 * uri to a code through a matcher shared in the companion. Code 101, the panel-expanded uri, is
 * answered from a static int set by setShortcutPanelExpanded and cannot be written. Codes 0 to 7
 * are read through SettingsContentProvider and written through the injected settings. onCreate
 * must build the matcher first, since without it every request returns null or 0.
 */
package com.motorola.motoedgeassistant.provider.appsettings

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import app.util.AppConfig
import app.util.Logger
import com.motorola.motofpstouch.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import settings.provider2.SettingsContentProvider
import settings.provider2.ShortcutRegistry

/**
 * ContentProvider class to allow interaction with Stylus settings from other processes.
 * Only a fixed set of system packages is allowed to query this provider.
 */
class ShortcutsSettingsProvider : ContentProvider(), KoinComponent {
    /**
     * These names alone do not admit a caller; isValidClient also requires the system flag.
     */
    private val stylusPackage = "com.motorola.stylus"
    private val systemUiPackage = "com.android.systemui"
    private val settingsPackage = "com.android.settings"
    private val freeformPackage = "com.motorola.freeform"
    /**
     * Injected lazily, so Koin resolves it on the first write.
     */
    private val settings: SettingsContentProvider by inject()

    public override fun onCreate(): Boolean {
        Logger.debug(ShortcutsSettingsProvider.TAG, "Oncreate")
        // The matcher is static, so a later provider instance in the same process reuses the one
        // already built.
        if (ShortcutsSettingsProvider.uriMatcher == null) {
            initUriMatcher()
        }
        return true
    }

    public override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor? {
        var expandedCursor: MatrixCursor?
        var result: Cursor? = null
        Logger.debug(ShortcutsSettingsProvider.TAG, "Query with : " + uri + " ")
        if (!this.isValidClient) {
            return result
        }
        // A null matcher gives null, which falls to the unknown branch and returns a null cursor.
        var match =
            if (ShortcutsSettingsProvider.uriMatcher != null) ShortcutsSettingsProvider.uriMatcher!!
                .match(uri) else null
        Logger.debug(ShortcutsSettingsProvider.TAG, "Querying with " + match)
        // The column is named after the first path segment, so the uri with path
        // shortcuts_panel_status_expanded gives a one-row cursor holding expandedStatus, which is
        // 0 until set.
        if (match != null && match == 101) {
            val key = uri.getPathSegments().get(0)
            expandedCursor = MatrixCursor(arrayOf<String?>(key))
            expandedCursor.newRow().add(ShortcutsSettingsProvider.expandedStatus)
            result = expandedCursor
        } else {
            // Only codes 0 to 7 reach the settings read, made through the static
            // SettingsContentProvider.query rather than the injected instance.
            if (match != null && match in 0..7) {
                val context = getContext()!!
                result = SettingsContentProvider.query(context, match, uri)
            } else {
                Logger.debug(ShortcutsSettingsProvider.TAG, "Query with unknown value")
            }
        }
        return result
    }

    public override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Deletion is refused for every uri by throwing.
     */
    public override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException()
    }

    private val isValidClient: Boolean
        /**
         * Verify if the current caller is an allowed client
         */
        get() {
            var valid = false
            // Any lookup failure makes the caller invalid: a missing package or a null caller or
            // context leaves valid false, and any other throwable returns false at once.
            try {
                val caller = getCallingPackage()
                Logger.debug(ShortcutsSettingsProvider.TAG, "Checking $caller for validity")
                // A matching name is not enough; the package must also be installed with
                // FLAG_SYSTEM, so a non-system app using one of these names is rejected.
                if ((caller == this.stylusPackage) || (caller == this.systemUiPackage) || (caller == this.freeformPackage) || ((caller == this.settingsPackage))) {
                    val context = getContext()!!
                    val appInfo = context.getPackageManager().getApplicationInfo(caller!!, 0)
                    valid = (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.warn(ShortcutsSettingsProvider.TAG, "NameNotFoundException : " + e)
            } catch (e2: NullPointerException) {
                Logger.error(ShortcutsSettingsProvider.TAG, "Exception : " + e2)
            } catch (th: Throwable) {
                Logger.debug(
                    ShortcutsSettingsProvider.TAG,
                    "isValidClient : " + false
                )
                return false
            }
            Logger.debug(ShortcutsSettingsProvider.TAG, "isValidClient : " + valid)
            return valid
        }

    /**
     * Write to underlying settingsprovider DB if uri indicates valid stylus settings and the caller
     * is an allowed client, as for query
     * @return result of the write, or 0 if nothing was written
     */
    private fun writeSetting(uri: Uri, values: ContentValues?): Int {
        var written = 0
        if (!this.isValidClient) {
            return written
        }
        // An unregistered uri matches -1 (NO_MATCH), which is neither 101 nor in 0..7, so it is
        // logged as unsupported and 0 is returned.
        val key =
            if (ShortcutsSettingsProvider.uriMatcher != null) ShortcutsSettingsProvider.uriMatcher!!
                .match(uri) else null

        if (key != null) {
            if (key == 101) {
                Logger.debug(ShortcutsSettingsProvider.TAG, "No permission to modify provider")
            } else {
                if (key in 0..7) {
                    // The value is read under the column of this code's registry entry; if no
                    // entry or no integer is found, value is null and nothing is written.
                    val value = if (values != null) values.getAsInteger(
                        ShortcutRegistry.findByKey(
                            key
                        )?.column
                    ) else null

                    if (value != null) {
                        written = settings.modify(getContext()!!, key, value)
                    }
                } else {
                    Logger.debug(ShortcutsSettingsProvider.TAG, "Trying to modify unsupported key")
                }
            }
        }
        return written
    }

    public override fun insert(uri: Uri, values: ContentValues?): Uri? {
        var resultUri: Uri? = uri
        Logger.debug(ShortcutsSettingsProvider.TAG, "Insert $uri")
        // The request uri is echoed only on a non-zero write, so rejected callers and unsupported
        // uris get null.
        if (writeSetting(uri, values) == 0) {
            resultUri = null
        }
        return resultUri
    }

    /**
     * Method to initialize UriMatcher for Stylus and settings URIs
     */
    private fun initUriMatcher() {
        ShortcutsSettingsProvider.uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
        // Order sets the companion fields: initSettingsUris runs last, so AUTHORITY and BASE_URI
        // end up holding the settings authority, while the matcher keeps entries under both
        // authorities.
        initStylusUris()
        initSettingsUris()
    }

    /**
     * Initializes settings URIs for each shortcut setting
     */
    private fun initSettingsUris() {
        val context = getContext()!!
        ShortcutsSettingsProvider.Companion.AUTHORITY =
            context.getString(R.string.shortcuts_provider_authority_settings)
        ShortcutsSettingsProvider.Companion.BASE_URI =
            Uri.parse("content://" + ShortcutsSettingsProvider.Companion.AUTHORITY)
        Logger.debug(
            ShortcutsSettingsProvider.TAG,
            "InitializeUriMatchingSettings with " + ShortcutsSettingsProvider.Companion.BASE_URI + " "
        )
        // Each registry setting is matched by its column as the path under the settings authority
        // and reports its key as the code.
        for (setting in ShortcutRegistry.allSettings()) {
            Logger.debug(
                ShortcutsSettingsProvider.TAG,
                "Adding uri with ${setting.column} ,${setting.key}"
            )
            if (ShortcutsSettingsProvider.uriMatcher != null) {
                ShortcutsSettingsProvider.uriMatcher!!.addURI(
                    ShortcutsSettingsProvider.Companion.AUTHORITY,
                    setting.column,
                    setting.key
                )
            }
        }
    }

    /**
     * Initializes Stylus settings URIs
     */
    private fun initStylusUris() {
        val context = getContext()!!
        ShortcutsSettingsProvider.Companion.AUTHORITY =
            context.getString(R.string.shortcuts_provider_authority_stylus)
        ShortcutsSettingsProvider.Companion.BASE_URI =
            Uri.parse("content://" + ShortcutsSettingsProvider.Companion.AUTHORITY)
        Logger.debug(
            ShortcutsSettingsProvider.TAG,
            "InitializeUriMatchingStylus with " + ShortcutsSettingsProvider.Companion.BASE_URI
        )
        // Code 101 lies outside the 0..7 settings range, which keeps the read-only panel uri apart
        // from writable settings.
        if (ShortcutsSettingsProvider.uriMatcher != null) {
            ShortcutsSettingsProvider.uriMatcher!!.addURI(
                ShortcutsSettingsProvider.Companion.AUTHORITY,
                "shortcuts_panel_status_expanded",
                101
            )
        }
    }

    public override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?,
    ): Int {
        return writeSetting(uri, values)
    }

    companion object {
        private var uriMatcher: UriMatcher? = null
        private val TAG: String = AppConfig.tag

        /**
         * Held only in memory, so the panel state reads as 0 again in a new process.
         */
        private var expandedStatus: Int = 0
        private lateinit var AUTHORITY: String
        private lateinit var BASE_URI: Uri

        /**
         * Sets AUTHORITY and BASE_URI from the stylus authority itself, so it works before
         * onCreate and replaces the settings authority left there by initUriMatcher.
         */
        private fun buildExpandedUri(context: Context, key: String): Uri {
            ShortcutsSettingsProvider.Companion.AUTHORITY =
                context.getString(R.string.shortcuts_provider_authority_stylus)
            ShortcutsSettingsProvider.Companion.BASE_URI =
                Uri.parse("content://" + ShortcutsSettingsProvider.Companion.AUTHORITY)
            return ShortcutsSettingsProvider.Companion.BASE_URI.buildUpon()
                .appendPath(key).build()
        }

        /**
         * Stores the shortcut panel expanded state and notifies observers of its uri
         */
        fun setShortcutPanelExpanded(context: Context, value: Int) {
            Logger.debug(ShortcutsSettingsProvider.TAG, "setShortcutPanelExpanded: $value")
            // Storing before notifying lets an observer that queries again on the change see the
            // new value at code 101.
            ShortcutsSettingsProvider.expandedStatus = value
            context.getContentResolver().notifyChange(
                buildExpandedUri(context, "shortcuts_panel_status_expanded"),
                null
            )
        }
    }
}
