/*
 * Wraps an app shortcut key as a list item whose icon is worked out on each read. The icon passed
 * in wins; otherwise an id that is not empty is looked up through the injected ShortcutCache;
 * otherwise the icon is null.
 */
package app.model

import android.graphics.drawable.Drawable
import app.contacts.ShortcutCache
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import shortcut.AppContextHolder

class AppItem(
	val keyApp: AppShortcutKey,
	override val label: String,
	override val displayLabel: String,
	private val iconValue: Drawable?
) : ShortcutItem(
	shortcutId = keyApp.id,
	label = label,
	displayLabel = displayLabel,
	icon = null,
	shortcutType = ShortcutType.APP
), KoinComponent {

	private val iconResolver: ShortcutCache by inject()

	override val icon: Drawable?
		get() = loadIcon(keyApp)

	private fun loadIcon(key: AppShortcutKey): Drawable? {
		// Throws if AppContextHolder.context is null when a lookup is needed.
		return iconValue ?: if (key.id != "") iconResolver.getIcon(AppContextHolder.context!!, key) else null
	}

}
