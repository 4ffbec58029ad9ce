/*
 * Builds cursor rows for the actions settings provider. Subclasses declare their columns and
 * answer queries. The companion's buildRow and build each map their arguments to column names and
 * pass the map to select, which walks the caller's selected names in order. Row order therefore
 * follows the projection, not the parameter list, and the same arguments can fill projections of
 * any width.
 */
package settings.keys

import android.database.MatrixCursor
import app.provider.DeviceType

/**
 * A row builder of the actions settings provider: it names its columns and answers a query with
 * one row. The companion places named values into the columns a caller selected; a column with no
 * value gets an empty string, so the row is always as wide as the cursor.
 */
abstract class BaseProvider {

    abstract val columns: List<String>

    /**
     * projection may be null; how a null projection is answered is up to each subclass.
     */
    abstract fun query(projection: Array<String>?): MatrixCursor

    /**
     * In buildRow, ICON takes actionIcon, FEATURE_ICON takes icon and FEATURE_CARD_ICON takes
     * exampleImageId. In build, featureCardPriority fills both FEATURE_CARD_PRIORITY and PRIORITY,
     * and linkedFeature fills _ID. Both set DISPLAY_TYPE to the phone value whatever the caller
     * passes.
     */
    companion object {

        /**
         * Example: keys [TITLE, FOO, VALUE] with TITLE=5 and VALUE=2 give [5, "", 2]; a repeated
         * key gives its value twice, and an empty key array gives an empty row.
         */
        private fun select(keys: Array<out String>, values: Map<String, Any>): ArrayList<Any> {
            val row = ArrayList<Any>()
            // values[it] is null only when the name is absent, because the map's values are
            // non-null Any.
            keys.forEach { row.add(values[it] ?: "") }
            return row
        }

        /**
         * The V3 feature row.
         */
        fun buildRow(
            selections: Array<out String>,
            priority: Int,
            title: Int,
            description: Int,
            icon: Int,
            type: Int,
            value: Int,
            settingsIntent: String,
            settingsSubtitle: Int,
            actionIcon: Int,
            actionValue: Int,
            exampleImageId: Int,
            valuePropImage: Int,
            valuePropEnabled: Int,
            id: String,
            family: String,
            version: Int,
            actionIntent: String,
        ): ArrayList<Any> = select(
            selections, mapOf(
                "_ID" to id,
                "FAMILY_ID" to family,
                "VERSION" to version,
                "PRIORITY" to priority,
                "URI" to settingsIntent,
                "TITLE" to title,
                "DESCRIPTION" to description,
                "ENABLED" to valuePropEnabled,
                "TYPE" to type,
                "VALUE" to value,
                "ICON" to actionIcon,
                "FEATURE_ICON" to icon,
                "FEATURE_CARD_ICON" to exampleImageId,
                "VALUE_PROP_IMAGE" to valuePropImage,
                "SETTINGS_SUBTITLE" to settingsSubtitle,
                "ACTION_INTENT" to actionIntent,
                "ACTION_EXTRA_VALUE" to actionValue,
                "DISPLAY_TYPE" to DeviceType.PHONE.value,
            )
        )

        /**
         * The V2 and V4 feature rows. The positional values follow SETTINGS_COLUMNS_V2 from ENABLED
         * to FEATURE_ICON; the V4 fields after them are passed by name.
         */
        fun build(
            keys: Array<String>,
            enabled: Int,
            title: Int,
            description: Int,
            icon: Int,
            type: Int,
            value: Int,
            uri: String,
            linkAction: Int,
            discoveryStatus: Int,
            featureCardPriority: Int,
            featureCardIcon: Int,
            discoveryIcon: Int = 0,
            discoveryHeaderText: Int = 0,
            discoverySupportText: Int = 0,
            discoveryCtaText: Int = 0,
            featureIcon: Int,
            featureVersion: Int = 0,
            linkedFeature: String = "",
            family: String = "",
            familyVersion: Int = 0,
            extraName: String = "",
        ): Collection<Any> = select(
            keys, mapOf(
                "ENABLED" to enabled,
                "TITLE" to title,
                "DESCRIPTION" to description,
                "ICON" to icon,
                "TYPE" to type,
                "VALUE" to value,
                "URI" to uri,
                "LINK_ACTION" to linkAction,
                "DISCOVERY_STATUS" to discoveryStatus,
                "FEATURE_CARD_PRIORITY" to featureCardPriority,
                "PRIORITY" to featureCardPriority,
                "FEATURE_CARD_ICON" to featureCardIcon,
                "DISCOVERY_ICON" to discoveryIcon,
                "DISCOVERY_HEADER_TEXT" to discoveryHeaderText,
                "DISCOVERY_SUPPORT_TEXT" to discoverySupportText,
                "DISCOVERY_CTA_TEXT" to discoveryCtaText,
                "FEATURE_ICON" to featureIcon,
                "VERSION" to featureVersion,
                "_ID" to linkedFeature,
                "FAMILY_ID" to family,
                "ACTION_EXTRA" to extraName,
                "DISPLAY_TYPE" to DeviceType.PHONE.value,
            )
        )

        /**
         * Returns the same cursor so calls can chain; MatrixCursor.addRow throws
         * IllegalArgumentException when the row length differs from the cursor's column count.
         */
        fun addRows(cursor: MatrixCursor, row: Array<Any>): MatrixCursor {
            cursor.addRow(row)
            return cursor
        }
    }
}
