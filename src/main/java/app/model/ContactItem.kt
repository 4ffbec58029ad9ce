/*
 * Wraps a contact key as a list item whose icon is worked out on every read. The given icon comes
 * first; otherwise an id that is not empty is looked up in the injected ContactsRepository;
 * otherwise the icon is null.
 */
package app.model

import android.graphics.drawable.Drawable
import app.contacts.ContactsRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import shortcut.AppContextHolder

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
), KoinComponent {

	private val contactsRepository: ContactsRepository by inject()

	override val icon: Drawable?
		get() = loadIcon(keyApp)

	private fun loadIcon(key: ContactKey): Drawable? {
		// Throws if AppContextHolder.context is null when a lookup is needed.
		return iconValue ?: if (key.id != "") contactsRepository.getIcon(
			AppContextHolder.context!!, key
		) else null
	}

}
