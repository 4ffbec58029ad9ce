/*
 * Holds fixed, ordered lists of settings column names and exposes each one through a getter, and
 * three of them also through V2/V3 properties. Those properties have custom getters and return the
 * same list objects as the getters, read at access time, so declaring them above the private lists
 * is fine. The lists are wrapped unmodifiable, while the column keys are a plain array and the
 * same instance is returned on every call. KeyGroup names the groups of rows these columns belong
 * to.
 */
package settings.keys

import java.util.Collections

object SettingsKeys {

    /** Columns of the V2 actions container rows, in the order BaseProvider.build takes its values. */
    val SETTINGS_COLUMNS_V2: List<String> get() = familyKeys

    /** Columns of the V3 feature row. */
    val SETTINGS_COLUMNS_V3: List<String> get() = featureKeys

    /** Columns of the V3 hero row. */
    val HERO_COLUMNS_V3: List<String> get() = heroKeys

    fun getEnabledKeys() = enabledKeys

    fun getColumnKeys() = columnKeys

    fun getHeroKeys() = heroKeys

    fun getFamilyKeys() = familyKeys

    fun getFeatureKeys() = featureKeys


    private val enabledKeys: List<String> = Collections.unmodifiableList(listOf(
        "ENABLED",
        "TITLE",
        "DESCRIPTION",
        "ICON",
        "TYPE",
        "VALUE",
        "FAMILY_IMAGE",
        "FAMILY_HEADER_TEXT",
        "FAMILY_SUPPORT_TEXT",
        "ICON",
        "SETTINGS_SUBTITLE",
        "DISPLAY_TYPE"
    ))
    /**
     * Built as a list and converted once into an array of 16 names; unlike the other groups it is
     * not wrapped, so getColumnKeys hands out this very array.
     */
    private val columnKeys: Array<String> = listOf(
        "_ID", "VERSION", "PRIORITY",
        "TITLE", "DESCRIPTION", "ENABLED", "FAMILY_IMAGE", "ICON",
        "FAMILY_HEADER_TEXT", "FAMILY_SUPPORT_TEXT",
        "SETTINGS_SUBTITLE", "ACTION_INTENT", "VALUE_PROP_TITLE",
        "VALUE_PROP_DESC", "VALUE_PROP_IMAGE", "DISPLAY_TYPE"
    ).toTypedArray()
    /**
     * These 22 names back both getFamilyKeys and SETTINGS_COLUMNS_V2, so an edit here changes what
     * both return.
     */
    private val familyKeys: List<String> = Collections.unmodifiableList(listOf(
        "ENABLED",
        "TITLE",
        "DESCRIPTION",
        "ICON",
        "TYPE",
        "VALUE",
        "URI",
        "LINK_ACTION",
        "DISCOVERY_STATUS",
        "FEATURE_CARD_PRIORITY",
        "FEATURE_CARD_ICON",
        "DISCOVERY_ICON",
        "DISCOVERY_HEADER_TEXT",
        "DISCOVERY_SUPPORT_TEXT",
        "DISCOVERY_CTA_TEXT",
        "FEATURE_ICON",
        "FAMILY_IMAGE",
        "FAMILY_HEADER_TEXT",
        "FAMILY_SUPPORT_TEXT",
        "ICON",
        "SETTINGS_SUBTITLE",
        "FAMILY_ACTION"
    ))
    /**
     * These 18 names back both getFeatureKeys and SETTINGS_COLUMNS_V3.
     */
    private val featureKeys: List<String> = Collections.unmodifiableList(listOf(
        "_ID",
        "FAMILY_ID",
        "VERSION",
        "PRIORITY",
        "URI",
        "TITLE",
        "DESCRIPTION",
        "ENABLED",
        "TYPE",
        "VALUE",
        "STYLE",
        "FEATURE_ICON",
        "FEATURE_CARD_ICON",
        "ACTION_INTENT",
        "ACTION_PACKAGE",
        "ACTION_EXTRA",
        "ACTION_EXTRA_VALUE",
        "DISPLAY_TYPE"
    ))
    /**
     * These 13 names back both getHeroKeys and HERO_COLUMNS_V3.
     */
    private val heroKeys: List<String> = Collections.unmodifiableList(listOf(
        "HERO_ID",
        "HERO_ACTION",
        "HERO_BACKGROUND",
        "HERO_CTA_TEXT",
        "HERO_EXTRA_NAME",
        "HERO_EXTRA_VALUE",
        "HERO_HEADER_TEXT",
        "HERO_SUPPORT_TEXT",
        "HERO_PRIORITY",
        "HERO_VERSION",
        "HERO_IS_ENABLED",
        "HERO_ACTION_PACKAGE",
        "DISPLAY_TYPE"
    ))

    /**
     * Nine constants: three for actions containers, then product families, features and heroes in
     * plain and V4 forms.
     */
    enum class KeyGroup {
        ACTIONS_CONTAINER_ID,
        ACTIONS_CONTAINER_ALL_SETTINGS,
        ACTIONS_CONTAINER_EDGE,
        PRODUCT_FAMILIES,
        PRODUCT_FEATURES,
        PRODUCT_HEROES,
        PRODUCT_FAMILIES_V4,
        PRODUCT_FEATURES_V4,
        PRODUCT_HEROES_V4

    }
}
