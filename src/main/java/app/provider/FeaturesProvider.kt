/*
 * Reports the "power_touch" feature as one settings row whose value follows the current double tap
 * setting and display state. query goes to buildCursor, which uses the requested columns or
 * SETTINGS_COLUMNS_V3 and adds the single row from buildValues, built by BaseProvider.buildRow.
 * Each query reads the settings again through ActionsSettingsProvider's context, so the row is
 * never cached. registerUri binds the features path to the PRODUCT_FEATURES ordinal.
 */
package app.provider

import android.content.UriMatcher
import android.database.MatrixCursor
import app.feature.DoubleTapSettings
import app.actions.provider.ActionTitles
import app.actions.provider.EdgeProvider
import app.torvalix.AppFeatureHelper
import com.motorola.motoedgeassistant.provider.launcher.ActionsSettingsProvider
import com.motorola.motofpstouch.R
import desktopmode.DesktopModeHelper
import app.util.Logger
import settings.keys.BaseProvider
import settings.keys.SettingsKeys

class FeaturesProvider : BaseProvider() {
    override val columns: List<String>
        get() = SettingsKeys.SETTINGS_COLUMNS_V3

    override fun query(selections: Array<String>?): MatrixCursor {
        return buildCursor(selections)
    }

    companion object {
        private val TAG = FeaturesProvider::class.java.simpleName
        private val productType = SettingsKeys.KeyGroup.PRODUCT_FEATURES.ordinal
        private fun buildCursor(projection: Array<out String>?): MatrixCursor {
            // The fallback is the same list that columns reports, so a query without a projection
            // gets exactly the advertised columns.
            val selections = projection?.takeIf { it.isNotEmpty() } ?: SettingsKeys.SETTINGS_COLUMNS_V3.toTypedArray()
            val cursor = MatrixCursor(selections)
            cursor.addRow(
                buildValues(selections),
            )

            return cursor
        }

        private fun buildValues(
            selections: Array<out String>,
        ): Array<Any?> {
            // 2 when the action is not available, otherwise 1 or 0 for enabled or disabled
            val enabled = if (DoubleTapSettings.isDoubleTapEnabled(ActionsSettingsProvider.getContext())) 1 else 0
            // For example, a compatible device with no external display and double tap on yields
            // 1; the same device with an external display attached yields 2 whatever the double
            // tap setting is.
            val value =
                if (!DoubleTapSettings.isTorvaLixCompatible(ActionsSettingsProvider.getContext()) ||
                    DesktopModeHelper.hasExternalDisplay(ActionsSettingsProvider.getContext())
                ) {
                    2
                } else {
                    enabled
                }
            AppFeatureHelper.checkFeature(ActionsSettingsProvider.getContext())
            // Fixed identifiers link this row to the other providers: family "gestures" is the _ID
            // served by FamiliesProvider, and id "power_touch" is the hero id in HeroesProvider.
            // The settings intent points at EdgeProvider's path under the same authority that
            // registerUri uses.
            return BaseProvider
                .buildRow(
                    selections,
                    priority = 2,
                    title = R.string.action_title,
                    description = ActionTitles.getDescriptionRes(),
                    icon = R.drawable.ic_edge_touch,
                    type = 1,
                    value = value,
                    settingsIntent = "content://com.motorola.motofpstouch.provider/" + EdgeProvider.path,
                    settingsSubtitle = ActionTitles.getActionTitle(),
                    actionIcon = R.drawable.round,
                    actionValue = 1,
                    exampleImageId = R.drawable.ic_feature_card_assist,
                    valuePropImage = R.drawable.ic_edge_touch,
                    valuePropEnabled = 1,
                    id = "power_touch",
                    family = "gestures",
                    version = 1,
                    actionIntent = "com.motorola.motofpstouch.ACTION_SETTINGS",
                ).toArray()
        }

        /**
         * Adds the features path under the shared authority, so a matching URI returns the
         * PRODUCT_FEATURES ordinal as its code.
         */
        fun registerUri(uriMatcher: UriMatcher) {
            uriMatcher.addURI("com.motorola.motofpstouch.provider", "features", productType)
            Logger.log(TAG, "V3 features uri:com.motorola.motofpstouch.provider/features")
        }
    }
}
