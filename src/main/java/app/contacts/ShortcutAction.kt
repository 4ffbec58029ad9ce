package app.contacts

/**
 * Ids of the tool shortcuts: the actions the panel runs itself rather than an app.
 */
object ShortcutAction {
    const val ACTION_SCREEN_SHOT = "action_screen_shot"
    const val ACTION_READY_FOR = "action_ready_for"
}
