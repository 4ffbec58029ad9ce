/*
 * Answers a settings query with one hero card row for the power_touch feature. query sends the
 * projection to buildCursor, which uses every hero key when the projection is null or empty and
 * fills the single row from defaultRow. defaultRow supplies the fixed hero values and leaves the
 * rest to buildRow's defaults. buildRow logs the values and then maps each requested key to its
 * value. registerUri binds the v4/heroes path to productType.
 */
package settings.provider

import android.content.UriMatcher
import android.database.MatrixCursor
import app.feature.TutorialResources
import app.provider.DeviceType
import app.util.Logger
import com.motorola.motofpstouch.R
import settings.keys.BaseProvider
import settings.keys.SettingsKeys

class HeroesProvider : BaseProvider() {

    companion object {
        private val tag: String = HeroesProvider::class.java.simpleName
        val productType = SettingsKeys.KeyGroup.PRODUCT_HEROES_V4.ordinal

        /**
         * Omitted arguments take these defaults: extra name "", extra value -1, priority
         * Int.MAX_VALUE, version 0 and enabled 0. heroIsEnabled is the one value the log below
         * leaves out.
         */
        private fun buildRow(
            keys: Array<String>,
            heroId: String,
            heroAction: String,
            heroBackground: Int,
            heroCtaText: Int,
            heroExtraName: String = "",
            heroExtraValue: Int = -1,
            heroHeader: Int,
            heroSupport: Int,
            heroPriority: Int = Int.MAX_VALUE,
            heroVersion: Int = 0,
            heroIsEnabled: Int = 0
        ): ArrayList<Any> {
            val list = ArrayList<Any>()
            Logger.log(
                tag, "projection: \n" +
                        "heroId: $heroId \n" +
                        "heroAction:$heroAction \n" +
                        "heroBackground: $heroBackground \n" +
                        "heroCtaText: $heroCtaText \n" +
                        "heroExtraName: $heroExtraName \n" +
                        "heroExtraValue:$heroExtraValue\n" +
                        "heroHeader: $heroHeader \n" +
                        "heroSupport:$heroSupport \n" +
                        "heroPriority:$heroPriority \n" +
                        "heroVersion:$heroVersion"
            )

            // Values are appended in projection order. The package name and display type are fixed
            // here, not parameters. A key with no match adds nothing, so the list holds only as
            // many values as there are recognized keys.
            keys.forEach { key ->
                when (key) {
                    "HERO_ID" -> list.add(heroId)
                    "HERO_ACTION" -> list.add(heroAction)
                    "HERO_ACTION_PACKAGE" -> list.add("com.motorola.motofpstouch")
                    "HERO_BACKGROUND" -> list.add(heroBackground)
                    "HERO_CTA_TEXT" -> list.add(heroCtaText)
                    "HERO_EXTRA_NAME" -> list.add(heroExtraName)
                    "HERO_EXTRA_VALUE" -> list.add(heroExtraValue)
                    "HERO_HEADER_TEXT" -> list.add(heroHeader)
                    "HERO_SUPPORT_TEXT" -> list.add(heroSupport)
                    "HERO_PRIORITY" -> list.add(heroPriority)
                    "HERO_VERSION" -> list.add(heroVersion)
                    "HERO_IS_ENABLED" -> list.add(heroIsEnabled)
                    "DISPLAY_TYPE" -> list.add(DeviceType.PHONE.value())
                    else -> {
                    }
                }
            }
            return list
        }

        private fun buildCursor(requested: Array<String>?): MatrixCursor {
            // A null or empty projection falls back to all hero keys.
            val projection = requested?.takeIf { it.isNotEmpty() } ?: SettingsKeys.getHeroKeys().toTypedArray()
            val cursor = MatrixCursor(projection)
            // MatrixCursor.addRow needs one value per column. That holds when every projection key
            // is one that buildRow recognizes.
            cursor.addRow(defaultRow(projection))
            return cursor
        }

        /**
         * Named arguments let the extra name and extra value keep their defaults, "" and -1.
         * heroSupport is read from TutorialResources on every query, not stored.
         */
        private fun defaultRow(keys: Array<String>) = buildRow(
            keys,
            heroId = "power_touch",
            heroAction = "com.motorola.motofpstouch.ACTION_SETTINGS",
            heroBackground = R.drawable.ic_feature_hero_assist,
            heroCtaText = R.string.action_how_works,
            heroHeader = R.string.action_title,
            heroSupport = TutorialResources.getActionDescRes(),
            heroPriority = 1,
            heroVersion = 1,
            heroIsEnabled = 2
        )

        fun registerUri(uriMatcher: UriMatcher) {
            // Maps the v4/heroes path to productType, the ordinal of PRODUCT_HEROES_V4.
            uriMatcher.addURI("com.motorola.motofpstouch.provider", "v4/heroes", productType)
            Logger.log(tag, "V4 features uri:com.motorola.motofpstouch.provider/v4/heroes")
        }
    }

    /**
     * The same key list that buildCursor uses by default, read again on each access.
     */
    override val columns: List<String> get() = SettingsKeys.getHeroKeys()

    override fun query(projection: Array<String>?) = buildCursor(projection)
}
