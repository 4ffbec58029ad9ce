/*
 * Answers a settings query with one row that describes the edge touch feature, and some of its
 * values depend on the current device state. query passes the projection to buildCursor, which
 * uses all feature keys when the projection is null or empty and adds the single row from
 * buildRow. buildRow reads context from ActionsSettingsProvider.instance, works out the enabled
 * state and calls AppFeatureHelper.prepare. It then hands fixed positional and named values to
 * BaseProvider.build, which produces the row for the requested keys. registerUri binds the
 * v4/features path to productType.
 */
package settings.provider

import android.content.UriMatcher
import android.database.MatrixCursor
import app.actions.provider.ActionTitles
import app.actions.provider.EdgeProvider
import app.feature.DoubleTapSettings
import app.feature.TutorialResources
import app.torvalix.AppFeatureHelper
import app.util.Logger
import com.motorola.motoedgeassistant.provider.launcher.ActionsSettingsProvider
import com.motorola.motofpstouch.R
import desktopmode.DesktopModeHelper
import settings.keys.BaseProvider
import settings.keys.SettingsKeys

class FeaturesProvider : BaseProvider() {

    companion object {
        private val tag: String = FeaturesProvider::class.java.simpleName
        val productType = SettingsKeys.KeyGroup.PRODUCT_FEATURES_V4.ordinal

        private fun buildCursor(requested: Array<String>?): MatrixCursor {
            // A null or empty projection falls back to the whole feature key list, converted to an
            // array for MatrixCursor.
            val projection = requested?.takeIf { it.isNotEmpty() } ?: SettingsKeys.getFeatureKeys().toTypedArray()
            val cursor = MatrixCursor(projection)
            cursor.addRow(buildRow(projection))
            return cursor
        }

        private fun buildRow(keys: Array<String>): Array<Any> {
            with(ActionsSettingsProvider.instance) {
                // The state is 1 when double tap is on and 0 when it is off. The check below can
                // replace it with 2. For example, a compatible device with an external display
                // reports 2 even with double tap on.
                val toggleEnabledState = if (DoubleTapSettings.isDoubleTapEnabled(context)) 1 else 0
                // Not supported on this device or while an external display is attached
                val enabledState = if (!DoubleTapSettings.isTorvaLixCompatible(
                        context
                ) || DesktopModeHelper.hasExternalDisplay(context)) 2 else toggleEnabledState

                // Called before the arguments below are evaluated, so TutorialResources.getActionDescRes()
                // and ActionTitles.title() run after it.
                AppFeatureHelper.prepare(context)
                // The positional arguments follow build's parameter order, so swapping two of the
                // int values would move data into the wrong columns without any error. The
                // returned list is converted to an array for addRow.
                return BaseProvider.build(
                        keys,
                        2,
                        R.string.action_title,
                        TutorialResources.getActionDescRes(),
                        R.drawable.ic_edge_touch,
                        1,
                        enabledState,
                        "content://com.motorola.motofpstouch.provider/" + EdgeProvider.path(),
                        ActionTitles.title(),
                        R.drawable.round,
                        1,
                        R.drawable.ic_edge_touch,
                        featureIcon = R.drawable.ic_edge_touch,
                        featureVersion = 1,
                        linkedFeature = "power_touch",
                        family = "gestures",
                        familyVersion = 1,
                        extraName = "com.motorola.motofpstouch.ACTION_SETTINGS"
                ).toTypedArray()
            }
        }

        fun registerUri(uriMatcher: UriMatcher) {
            // Maps the v4/features path to productType, the ordinal of PRODUCT_FEATURES_V4.
            uriMatcher.addURI("com.motorola.motofpstouch.provider", "v4/features", productType)
            Logger.log(tag, "V4 features uri:com.motorola.motofpstouch.provider/v4/features")
        }
    }


    /**
     * The same key list that buildCursor uses by default, read again on each access.
     */
    override val columns: List<String> get() = SettingsKeys.getFeatureKeys()

    override fun query(projection: Array<String>?) = buildCursor(projection)
}
