/*
 * Serves one fixed row describing the "gestures" settings family to content provider queries.
 * query hands off to buildCursor, which takes the requested columns or the full SettingsKeys
 * column set, then fills one constant per column through fillValues. Nothing is kept between
 * calls, so every query builds a fresh single-row cursor. registerUri has to be run on the
 * provider's UriMatcher so the families path resolves to the PRODUCT_FAMILIES ordinal.
 */
package app.provider

import android.content.UriMatcher
import android.database.MatrixCursor
import com.motorola.motofpstouch.R
import app.util.Logger
import settings.keys.BaseProvider
import settings.keys.SettingsKeys

class FamiliesProvider : BaseProvider() {
    override val columns: List<String>
        get() = SettingsKeys.getColumnKeys().asList()

    override fun query(selections: Array<String>?): MatrixCursor {
        return buildCursor(selections)
    }

    companion object {
        private val TAG = FamiliesProvider::class.java.simpleName
        private val productType = SettingsKeys.KeyGroup.PRODUCT_FAMILIES.ordinal
        private fun buildCursor(projection: Array<out String>?): MatrixCursor {
            // An empty projection is treated like a missing one, so a query that names no columns
            // still gets every default column.
            val selections = projection?.takeIf { it.isNotEmpty() } ?: SettingsKeys.getColumnKeys()
            val cursor = MatrixCursor(selections)
            val values = mutableListOf<Any?>()
            // fillValues appends exactly one value per selection, in selection order, which keeps
            // the row length equal to the cursor's column count as MatrixCursor.addRow requires.
            fillValues(selections, values)

            cursor.addRow(values)

            return cursor
        }

        private fun fillValues(selections: Array<out String>?, values: MutableList<Any?>) {
            // Unknown column names get an empty string instead of being skipped, so the
            // one-cell-per-column rule holds for any projection; the _ID "gestures" is the family
            // named by FeaturesProvider's row.
            selections?.forEach {
                // Columns mapped to null get a null cell
                val value: Any? =
                    when (it) {
                        "DISPLAY_TYPE" -> DeviceType.PHONE.value
                        "PRIORITY" -> 2
                        "_ID" -> "gestures"
                        "TITLE" -> R.string.settings_container_title
                        "TYPE" -> 0
                        "DESCRIPTION" -> R.string.settings_container_description
                        "SETTINGS_SUBTITLE" -> R.string.settings_container_description
                        "ENABLED" -> 2
                        "ICON" -> R.drawable.settings_family_launcher_icon
                        "VALUE" -> 0
                        "VERSION" -> 0
                        "ACTION_INTENT" -> ""
                        "ACTION_EXTRA_VALUE" -> null
                        "ACTION_EXTRA" -> null
                        "VALUE_PROP_IMAGE" -> R.drawable.settings_family_value_prop
                        "VALUE_PROP_TITLE" -> R.string.settings_container_value_prop_title
                        "VALUE_PROP_DESC" -> R.string.settings_container_value_prop_description
                        "FAMILY_IMAGE" -> R.drawable.settings_family_feature_card
                        "FAMILY_HEADER_TEXT" -> R.string.settings_container_family_header
                        "FAMILY_SUPPORT_TEXT" -> R.string.settings_container_family_support
                        else -> ""
                    }
                values.add(value)
            }
        }

        /**
         * Adds the families path under the shared provider authority, so a matching URI returns
         * the PRODUCT_FAMILIES ordinal as its code.
         */
        fun registerUri(uriMatcher: UriMatcher) {
            uriMatcher.addURI("com.motorola.motofpstouch.provider", "families", productType)
            Logger.log(TAG, "V3 settings uri:com.motorola.motofpstouch.provider/families")
        }
    }
}
