/*
 * Wraps a tool key as a list item whose icon is worked out on each read. The given icon comes
 * first; otherwise an id that is not empty is looked up in ToolsRegistry; otherwise the icon is
 * null. A lookup needs AppContextHolder.context to be set.
 */
package app.model

import android.graphics.drawable.Drawable
import app.contacts.ToolsRegistry
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import shortcut.AppContextHolder

class ToolItem(
	val keyApp: ToolKey,
	override val label: String,
	override val displayLabel: String,
	private val iconValue: Drawable?

) : ShortcutItem(
	shortcutId = keyApp.id,
	label = label,
	displayLabel = displayLabel,
	icon = null,
	shortcutType = ShortcutType.TOOLS
), KoinComponent {

	private val iconResolver: ToolsRegistry by inject()

	override val icon: Drawable?
		get() = loadIcon(keyApp)

	private fun loadIcon(key: ToolKey): Drawable? {
		return iconValue ?: if (key.id != "") iconResolver.getIcon(AppContextHolder.context!!, key) else null

	}

}
