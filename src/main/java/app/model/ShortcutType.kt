package app.model

/**
 * Kind of a shortcut. The ordinal is stored (database column edgeShortcutType, quick-launch data),
 * so the order of the constants must not change. NONE marks rows that are no shortcut (headers).
 */
enum class ShortcutType {
	APP, TOOLS, CONTACT, NONE
}
