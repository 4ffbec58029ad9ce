package settings.provider2

/**
 * The shortcut settings the provider serves: each key's URI path on the settings authority and the
 * preference whose change notifies it. The keys are the codes SettingsContentProvider.query answers.
 */
object ShortcutRegistry : KeyRegistry() {

    override val entries: List<KeyMapping> = listOf(
        KeyMapping("is_up", 0, "is_desktop_mode", false, false),
        KeyMapping("backup_enabled", 1, "is_backup_enabled", false, false),
        KeyMapping("restore_enabled", 2, "is_restore_enabled", false, false),
        KeyMapping("display_recommendations", 3, null, false, false),
        KeyMapping("app_version", 4, null, false, false),
        KeyMapping("double_tap_disabled", 5, "is_double_tap_enabled", false, false),
        KeyMapping("shortcuts", 6, null, false, false),
        KeyMapping("gesture_enabled", 7, "is_swipe_enabled", false, false),
    )

    fun getKeyMapping(id: Int) = findById(id)

    fun findByKey(key: Int) = findById(key)

    fun allSettings() = entries
}
