/*
 * Identifies a tool by id and activity name, and builds its ComponentKey from the activity name
 * and id. toDbValue writes them, plus position and stale, as a TOOLS row for ItemKey.fromDbValue.
 */
package app.model

import app.contacts.ComponentKey
import app.edge.db.EdgeShortcutInfo

open class ToolKey(
	override val id: String,
	private val activityName: String,
	position: Int,
	stale: Boolean

) : ComponentKey(
	activityName,
	id
), ItemKey {

	override fun toDbValue(): EdgeShortcutInfo {
		var key = EdgeShortcutInfo()

		key.id = id
		key.activityName = activityName
		key.position = position
		key.stale = stale
		key.type = ShortcutType.TOOLS.ordinal

		return key
	}

	private var position = position
	private var stale = stale

	val activityNameValue: String
		get() = activityName
}
