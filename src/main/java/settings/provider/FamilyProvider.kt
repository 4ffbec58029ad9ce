/*
 * Answers a settings query with a single fixed row that describes the gestures family. query hands
 * the caller's projection to buildCursor. buildCursor falls back to every column key when the
 * projection is null or empty, builds a MatrixCursor with those columns and fills one row through
 * fillValues, with one value per column in the same order. registerUri maps the v4/families path
 * to productType so that a UriMatcher can route those requests here.
 */
package settings.provider

import android.content.UriMatcher
import android.database.MatrixCursor
import app.provider.DeviceType
import app.util.Logger
import com.motorola.motofpstouch.R
import settings.keys.BaseProvider
import settings.keys.SettingsKeys

class FamilyProvider : BaseProvider() {

    companion object {
        private val tag: String = FamilyProvider::class.java.simpleName
        /**
         * This is the match code the UriMatcher returns for the families path. Because it is an
         * enum ordinal, it changes if KeyGroup entries are reordered.
         */
        val productType = SettingsKeys.KeyGroup.PRODUCT_FAMILIES_V4.ordinal

        /**
         * Appends exactly one value per key, in order, so the list lines up with the cursor
         * columns. A null keys array adds nothing. Resource entries are integer ids, not resolved
         * text, and any key not listed here gets an empty string.
         */
        private fun fillValues(keys: Array<String>?, list: MutableList<Any?>) {
            keys?.forEach { key ->
                val value = when (key) {
                    "_ID" -> "gestures"
                    "FAMILY_IMAGE" -> R.drawable.settings_family_feature_card
                    "FAMILY_HEADER_TEXT" -> R.string.settings_container_family_header
                    "FAMILY_SUPPORT_TEXT" -> R.string.settings_container_family_support
                    "TITLE" -> R.string.settings_container_title
                    "SETTINGS_SUBTITLE", "DESCRIPTION" -> R.string.settings_container_description
                    "ENABLED" -> 2
                    "PRIORITY" -> 2
                    "ICON" -> R.drawable.settings_family_launcher_icon
                    "DISPLAY_TYPE" -> DeviceType.PHONE.value()
                    "TYPE" -> 0
                    "VERSION" -> 0
                    "VALUE" -> 0
                    "ACTION_INTENT" -> ""
                    "ACTION_EXTRA" -> null
                    "ACTION_EXTRA_VALUE" -> null
                    "VALUE_PROP_IMAGE" -> R.drawable.settings_family_value_prop
                    "VALUE_PROP_TITLE" -> R.string.settings_container_value_prop_title
                    "VALUE_PROP_DESC" -> R.string.settings_container_value_prop_description
                    else -> ""
                }
                // Columns without a value get a null cell
                list.add(value)
            }
        }

        private fun buildCursor(requested: Array<String>?): MatrixCursor {
            // takeIf turns an empty array into null, so both null and empty fall back to the full
            // column set. For example, an empty projection still yields a row with every column.
            val projection = requested?.takeIf { it.isNotEmpty() } ?: SettingsKeys.getColumnKeys()
            val cursor = MatrixCursor(projection)
            val list = ArrayList<Any?>()
            fillValues(projection, list)
            // MatrixCursor.addRow needs one value per column, and that holds because fillValues
            // adds one entry for each projection key.
            cursor.addRow(list)
            return cursor
        }

        fun registerUri(uriMatcher: UriMatcher) {
            uriMatcher.addURI("com.motorola.motofpstouch.provider", "v4/families", productType)
            Logger.log(tag, "V4 settings uri:com.motorola.motofpstouch.provider/v4/families")
        }
    }

    /**
     * Recomputed from the column key array each time it is read.
     */
    override val columns: List<String> get() = SettingsKeys.getColumnKeys().asList()

    override fun query(projection: Array<String>?) = buildCursor(projection)
}
