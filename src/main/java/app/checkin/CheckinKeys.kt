/*
 * Gathers fixed string keys: three compile-time constants for where the settings were opened,
 * plain values for the feature toggles, the gesture counts and the source aliases, and functions
 * that each return one fixed shortcut key.
 */
package app.checkin

/**
 * The check-in keys under which CheckinPrefs stores its counts.
 */
object CheckinKeys {

    /** The group the check-in job hands the counts to. */
    const val CHECKIN_GROUP = "MOT_FPS_TOUCH"

    /**
     * These const values are inlined at compile time, while the plain vals below are read through
     * the object at run time.
     */
    const val HOME_SETTINGS_OPEN = "home_settings_open"
    const val FDN_SETTINGS_OPEN = "fdn_settings_open"
    const val DIRECT_SETTINGS_OPEN = "direct_settings_open"

    val doubleTapKey = "double_tap_enabled"
    val swipeKey = "swipe_enabled"
    val vibrationKey = "vibration_enabled"

    /**
     * Each source value is the same string as the constant it is set from, so edgeSettingsSource
     * and HOME_SETTINGS_OPEN both address the one key "home_settings_open".
     */
    val edgeSettingsSource = HOME_SETTINGS_OPEN
    val discoverySource = FDN_SETTINGS_OPEN
    val settingsSource = DIRECT_SETTINGS_OPEN

    val gestureKey = "gesture_count"
    val configuredKey = "gesture_configured_count"
    val defaultKey = "gesture_default_count"

    fun getSelectedCountKey() = "shortcuts_selected_count"

    fun getShortcutsModifiedKey() = "shortcuts_modified"

    fun getInteractionKey() = "shortcuts_interaction_count"

    fun contactShortcutKey() = "contact_shortcut_added"

    fun deleteEvent() = "shortcut_delete_count"

    fun deleteCountKey() = "shortcut_delete_icon_count"

    fun shortcutsExitEvent() = "shortcuts_exit_count"

    fun shortcutCountKey() = "shortcut_count"
}
