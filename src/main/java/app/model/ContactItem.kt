package app.model

import android.graphics.drawable.Drawable
import app.contacts.ContactsRepository
import app.core.AppContextHolder

class ContactItem(
	val keyApp: ContactKey,
	val favourite: String,
	override val label: String,
	override val displayLabel: String,
	private val iconValue: Drawable?
) : ShortcutItem(
	shortcutId = keyApp.id,
	label = label,
	displayLabel = displayLabel,
	icon = null,
	shortcutType = ShortcutType.CONTACT
), y2.a_2 {

	// Resolved lazily from the component's scope on first use
	private val contactsRepository: ContactsRepository by lazy<ContactsRepository>(m3.a_2.b()) {
		val component: y2.a_2 = this
		// Takes the scope from the component itself when it is a y2.b_2, otherwise through
		// b().d().b().
		val scope = if (component is y2.b_2) component.a() else component.b().d().b()
		scope.c(ContactsRepository::class, null, null)
	}

	/**
	 * The base icon is always passed as null, and this getter queries the repository again on
	 * every read.
	 */
	override val icon: Drawable?
		get() = loadIcon(keyApp)

	private fun loadIcon(key: ContactKey): Drawable? {
		// A supplied icon wins, and an empty id gives null without querying contacts.
		return iconValue ?: if (key.id != "") contactsRepository.getIcon(
			AppContextHolder.context!!, key
		) else null
	}

}
