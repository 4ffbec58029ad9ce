package app.model

import android.graphics.drawable.Drawable
import app.contacts.ShortcutCache
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools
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

	// Resolved lazily from the component's scope on first use
	@OptIn(KoinInternalApi::class)
	private val iconResolver: ShortcutCache by lazy<ShortcutCache>(KoinPlatformTools.defaultLazyMode()) {
		val component: KoinComponent = this
		// Takes the scope from the component itself when it is a KoinScopeComponent, otherwise
		// the root scope of its Koin.
		val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
		scope.get<ShortcutCache>(ShortcutCache::class, null, null)
	}

	/**
	 * The base icon is always passed as null, and this getter looks the icon up again on every
	 * read.
	 */
	override val icon: Drawable?
		get() = loadIcon(keyApp)

	private fun loadIcon(key: ItemKey): Drawable? {
		// A supplied icon wins, and an empty id gives null without a lookup.
		return iconValue ?: if (key.id != "") iconResolver.getIcon(AppContextHolder.context!!, key as AppShortcutKey) else null
	}

}
