package app.model

import android.graphics.drawable.Drawable
import app.contacts.ToolsRegistry
import app.core.AppContextHolder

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
), y2.a_2 {

	// Resolved lazily from the component's scope on first use
	private val iconResolver: ToolsRegistry by lazy<ToolsRegistry>(m3.a_2.b()) {
		val component: y2.a_2 = this
		// Takes the scope from the component itself when it is a y2.b_2, otherwise through
		// b().d().b().
		val scope = if (component is y2.b_2) component.a() else component.b().d().b()
		scope.c(ToolsRegistry::class, null, null)
	}

	/**
	 * The base icon is always passed as null, and this getter looks the icon up again on every
	 * read.
	 */
	override val icon: Drawable?
		get() = loadIcon(keyApp)

	private fun loadIcon(key: ToolKey): Drawable? {
		// A supplied icon wins, and an empty id gives null without a lookup.
		return iconValue ?: if (key.id != "") iconResolver.getIcon(AppContextHolder.context!!, key) else null

	}

}
