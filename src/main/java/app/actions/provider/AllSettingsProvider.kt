/*
 * Serves a cursor for the all-settings path of the actions container. registerUri maps that path
 * to the ACTIONS_CONTAINER_ALL_SETTINGS ordinal in a shared UriMatcher. query then builds a
 * MatrixCursor whose row values come from EdgeProvider.buildRow, so this path and the edge path
 * report the same contents.
 */
package app.actions.provider

import android.content.UriMatcher
import android.database.MatrixCursor
import app.util.Logger
import settings.keys.SettingsKeys
import settings.keys.BaseProvider

class AllSettingsProvider : BaseProvider() {

    override val columns: List<String>
        get() = SettingsKeys.SETTINGS_COLUMNS_V2

    override fun query(projection: Array<String>?): MatrixCursor {
        return buildCursor(projection)
    }

    companion object {

        private val TAG: String = AllSettingsProvider::class.java.simpleName
        /**
         * Enum ordinal used as the UriMatcher match code, so reordering KeyGroup changes which
         * code this path returns.
         */
        private val allSettingsType =
            SettingsKeys.KeyGroup.ACTIONS_CONTAINER_ALL_SETTINGS.ordinal

        private fun buildCursor(projection: Array<String>?): MatrixCursor {
            // A null or empty projection falls back to every V2 settings column, so both the
            // cursor and the row use the full column list.
            val projectionKeys =
                if (projection.isNullOrEmpty()) SettingsKeys.SETTINGS_COLUMNS_V2
                    .toTypedArray() else projection
            return MatrixCursor(projectionKeys).also { cursor ->
                BaseProvider.addRows(
                    cursor, EdgeProvider.buildRow(projectionKeys)
                )
            }

        }

        internal fun registerUri(uriMatcher: UriMatcher) {
            uriMatcher.addURI(
                "com.motorola.motofpstouch.provider", "actionscontainer/SETTINGS", allSettingsType
            )
            Logger.log(TAG, "V2 settings uri:com.motorola.motofpstouch.provider/actionscontainer/SETTINGS")
        }

    }
}
