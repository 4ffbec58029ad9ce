/*
 * Answers content-provider queries for the edge action item with a row that describes its state
 * and resources. query builds a MatrixCursor over the requested columns, or the default V2 columns
 * when none are given. It fills the cursor from buildRow, which reads the double-tap switch, the
 * compatibility and external-display checks, and the string and drawable resource ids. registerUri
 * binds the path to the edge match code.
 */
package app.actions.provider

import android.content.UriMatcher
import android.database.MatrixCursor
import app.feature.DoubleTapSettings
import app.feature.TutorialResources
import app.util.Logger
import com.motorola.motoedgeassistant.provider.launcher.ActionsSettingsProvider
import com.motorola.motofpstouch.R
import desktopmode.DesktopModeHelper
import settings.keys.SettingsKeys
import settings.keys.BaseProvider

class EdgeProvider : BaseProvider() {

    override val columns: List<String>
        get() = SettingsKeys.SETTINGS_COLUMNS_V2

    override fun query(projection: Array<String>?): MatrixCursor {
        return buildCursor(projection)
    }

    companion object {

        private val TAG: String = EdgeProvider::class.java.simpleName
        /**
         * Used both by registerUri and by the content URI built in buildRow, so changing it moves
         * both the matched path and the advertised URI.
         */
        val path: String = "actionscontainer/edge"

        fun path(): String = path
        private val edgeType = SettingsKeys.KeyGroup.ACTIONS_CONTAINER_EDGE.ordinal

        private fun buildCursor(projection: Array<String>?): MatrixCursor {
            val projectionKeys =
                if (projection.isNullOrEmpty()) SettingsKeys.SETTINGS_COLUMNS_V2
                    .toTypedArray() else projection
            return MatrixCursor(projectionKeys).also {
                BaseProvider.addRows(
                    it, buildRow(projectionKeys)
                )
            }
        }

        /**
         * The callers shown here, buildCursor and AllSettingsProvider, both pass a non-null array,
         * which the !! below relies on.
         */
        internal fun buildRow(projectionKeys: Array<String>?): Array<Any> {
            // Example: with double tap enabled, onOffSwitch is 1, but a compatible device with an
            // external display attached still reports appBehavior 2.
            val isEnabled = DoubleTapSettings.isDoubleTapEnabled(ActionsSettingsProvider.getContext())
            // 1 = switch on, 0 = switch off
            val onOffSwitch = if (isEnabled) 1 else 0
            // 1 = application enabled, 2 = application disabled
            val appBehavior = when {
                // Behaviour is 1 only when isTorvaLixCompatible holds and no external display is
                // attached; otherwise it is 2.
                DoubleTapSettings.isTorvaLixCompatible(ActionsSettingsProvider.getContext()) &&
                        !DesktopModeHelper.hasExternalDisplay(ActionsSettingsProvider.getContext()) -> 1

                else -> 2
            }
            Logger.log(TAG, "onoffSwitch: $onOffSwitch; appEnabled: $appBehavior")
            // Every value after the keys is positional and most are Int resource ids or flags, so
            // swapping two of them still compiles; keep their order unchanged.
            val builtRow = BaseProvider.build(
                projectionKeys!!,
                appBehavior,
                R.string.action_title,
                TutorialResources.getActionDescRes(),
                R.drawable.ic_edge_touch,
                1,
                onOffSwitch,
                "content://com.motorola.motofpstouch.provider/" + path,
                ActionTitles.getActionTitle(),
                R.drawable.round,
                1,
                R.drawable.ic_feature_card_assist,
                R.drawable.ic_feature_hero_assist,
                R.string.action_title,
                TutorialResources.getActionDescRes(),
                R.string.action_how_works,
                R.drawable.ic_edge_touch
            )
            return builtRow.toTypedArray()
        }

        internal fun registerUri(uriMatcher: UriMatcher) {
            uriMatcher.addURI(
                "com.motorola.motofpstouch.provider", path, edgeType
            )
            Logger.log(TAG, "V2 each item uri:com.motorola.motofpstouch.provider/$path")
        }
    }
}
