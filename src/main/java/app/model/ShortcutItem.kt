package app.model

import android.graphics.drawable.Drawable

abstract class ShortcutItem(
	open val shortcutId: String,
	open val label: String,
	open val displayLabel: String,
	open val icon: Drawable?,
	open val shortcutType: ShortcutType
) {

	/**
	 * Starts at -1 and is only changed by assignment afterwards.
	 */
	open var rank: Int = -1
	open var selected: Boolean = false

	/** The shortcut's id under the name the picker reads. */
	val id: String
		get() = shortcutId

	/** The label the picker sorts by. */
	val name: String
		get() = displayLabel
}
