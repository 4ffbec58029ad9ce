/*
 * A section header row: a display label and search category, typed NONE, with no icon.
 */
package app.model

data class HeaderItem(
    override val displayLabel: String,
    val headerType: SearchCategory
) : ShortcutItem("", "", displayLabel, null, ShortcutType.NONE)
