/*
 * Identifies a contact row by id, lookup key, name and phone number, and builds its ComponentKey
 * from the number and lookup key. toDbValue writes these fields, plus position and stale, as a
 * CONTACT row that ItemKey.fromDbValue reads back.
 */
package app.model

import app.contacts.ComponentKey
import app.edge.db.EdgeShortcutInfo

class ContactKey(
	override val id: String,
	val lookupKey: String,
	val contactName: String,
	val phoneNumber: String,
	position: Int,
	stale: Boolean

) : ComponentKey(
	phoneNumber,
	lookupKey
), ItemKey {

	override fun toDbValue(): EdgeShortcutInfo {
		var key = EdgeShortcutInfo()

		key.id = id
		key.lookupKey = lookupKey
		key.contactName = contactName
		key.phoneNumber = phoneNumber
		key.position = position
		key.stale = stale
		key.type = ShortcutType.CONTACT.ordinal

		return key
	}

	private var position = position
	private var stale = stale

	val contactNameValue: String
		get() = contactName

	val lookupKeyValue: String
		get() = lookupKey

	val phoneNumberValue: String
		get() = phoneNumber

	/** The number of a number row; empty for the contact's name row. */
	val value: String
		get() = phoneNumber

}
