/*
 * Serves one hero card row for the "power_touch" feature to content provider queries. query calls
 * buildCursor, which picks the requested columns or HERO_COLUMNS_V3, then adds the row from
 * buildHeroValues. That function fills buildHeroRow with fixed ids and resources plus an enabled
 * state read from AppFeatureHelper at query time. No state is kept between queries. registerUri
 * binds the heroes path under the shared authority to the PRODUCT_HEROES ordinal, next to the
 * families and features paths of the sibling providers.
 */
package app.provider

import android.content.UriMatcher
import android.database.MatrixCursor
import app.actions.provider.ActionTitles
import app.torvalix.AppFeatureHelper
import com.motorola.motoedgeassistant.provider.launcher.ActionsSettingsProvider
import com.motorola.motofpstouch.R
import app.util.Logger
import settings.keys.BaseProvider
import settings.keys.SettingsKeys

class HeroesProvider : BaseProvider() {
    override val columns: List<String>
        get() = SettingsKeys.HERO_COLUMNS_V3

    override fun query(selections: Array<String>?): MatrixCursor {
        return HeroesProvider.Companion.buildCursor(selections)
    }

    companion object {
        private val TAG = HeroesProvider::class.java.getSimpleName()

        private val productType: Int = SettingsKeys.KeyGroup.PRODUCT_HEROES.ordinal

        /**
         * Parameters with defaults cover fields this hero may leave unset: extra name "", extra
         * value -1, version 0, disabled state 0 and priority Int.MAX_VALUE. The result lists
         * values in the order of selections, ready for MatrixCursor.addRow.
         */
        private fun buildHeroRow(
            selections: Array<out String>,
            heroId: String?,
            heroAction: String?,
            heroBackground: Int,
            heroCtaText: Int,
            heroExtraName: String? = "",
            heroExtraValue: Int = -1,
            heroHeader: Int,
            heroSupport: Int,
            heroPriority: Int = Int.Companion.MAX_VALUE,
            heroVersion: Int = 0,
            heroIsEnabled: Int = 0,
        ): ArrayList<Any?> {
            val values = ArrayList<Any?>()

            Logger.log(
                HeroesProvider.Companion.TAG,
                "projection: " +
                    "\nheroId: $heroId " +
                    "\nheroAction:$heroAction " +
                    "\nheroBackground: $heroBackground " +
                    "\nheroCtaText: $heroCtaText " +
                    "\nheroExtraName: $heroExtraName " +
                    "\nheroExtraValue:$heroExtraValue" +
                    "\nheroHeader: $heroHeader " +
                    "\nheroSupport:$heroSupport " +
                    "\nheroPriority:$heroPriority " +
                    "\nheroVersion:$heroVersion",
            )

            // Each recognized column appends one value, so the values follow the projection order;
            // a name not listed here appends nothing. HERO_ACTION_PACKAGE is always the same
            // package string used in the provider authority.
            for (selection in selections) {
                when (selection) {
                    "HERO_ID" -> values.add(heroId)

                    "HERO_PRIORITY" -> values.add(heroPriority)
                    "HERO_BACKGROUND" -> values.add(
                        heroBackground,
                    )
                    "HERO_IS_ENABLED" -> values.add(heroIsEnabled)
                    "HERO_ACTION" -> values.add(heroAction)
                    "HERO_EXTRA_NAME" -> values.add(heroExtraName)
                    "HERO_EXTRA_VALUE" -> values.add(
                        heroExtraValue,
                    )
                    "HERO_ACTION_PACKAGE" -> values.add(
                        "com.motorola.motofpstouch",
                    )
                    "HERO_CTA_TEXT" -> values.add(heroCtaText)
                    "HERO_HEADER_TEXT" -> values.add(
                        heroHeader,
                    )
                    "HERO_SUPPORT_TEXT" -> values.add(
                        heroSupport,
                    )
                    "HERO_VERSION" -> values.add(
                        heroVersion,
                    )

                    "DISPLAY_TYPE" -> values.add(DeviceType.PHONE.value)
                }
            }
            return values
        }

        /**
         * Priority 1 replaces the Int.MAX_VALUE default. Extra name and value keep their defaults,
         * "" and -1, and the id "power_touch" matches the id in FeaturesProvider's row.
         */
        private fun buildHeroValues(selections: Array<out String>): ArrayList<Any?> {
            val heroValues =
                buildHeroRow(
                    selections,
                    "power_touch",
                    "com.motorola.motofpstouch.ACTION_SETTINGS",
                    R.drawable.ic_feature_hero_assist,
                    R.string.action_how_works,
                    heroPriority = 1,
                    heroHeader = R.string.action_title,
                    heroSupport = ActionTitles.getDescriptionRes(),
                    heroIsEnabled = enabledState,
                    heroVersion = 1,
                )

            return heroValues
        }

        /**
         * Recomputed on every access, so each query reflects the current check. For example, when
         * AppFeatureHelper.checkFeature returns true the hero reports 2; otherwise it reports 1.
         */
        private val enabledState: Int
            get() {
                val context = ActionsSettingsProvider.getContext()
                val enabled =
                    if (AppFeatureHelper.checkFeature(context)) {
                        2
                    } else {
                        1
                    }
                return enabled
            }

        private fun buildCursor(projection: Array<out String>?): MatrixCursor {
            // An empty projection falls back like a null one, so the row always covers at least
            // the default hero columns.
            val selections = projection?.takeIf { it.isNotEmpty() } ?: SettingsKeys.HERO_COLUMNS_V3.toTypedArray()
            val cursor = MatrixCursor(selections)
            cursor.addRow(
                buildHeroValues(selections),
            )

            return cursor
        }

        /**
         * Adds the heroes path under the same authority as the sibling providers, so a matching
         * URI returns the PRODUCT_HEROES ordinal as its code.
         */
        fun registerUri(uriMatcher: UriMatcher) {
            uriMatcher.addURI("com.motorola.motofpstouch.provider", "heroes", productType)
            Logger.log(HeroesProvider.Companion.TAG, "V3 features uri:com.motorola.motofpstouch.provider/heroes")
        }
    }
}
