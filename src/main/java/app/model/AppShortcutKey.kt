/*
 * Identifies an app shortcut by id, package and user, and converts it to a stored EdgeShortcutInfo
 * row. fromShortcutInfo builds the id as "package|id", and keyLabel strips that prefix off again.
 */
package app.model

import android.content.pm.ShortcutInfo
import app.contacts.ComponentKey
import app.edge.db.EdgeShortcutInfo

open class AppShortcutKey(
	override val id: String,
	val packageName: String,
	val user: String,
	rank: Int,
	selected: Boolean
) : ComponentKey(
	"${packageName} $id",
	user
), ItemKey {

	override fun toDbValue(): EdgeShortcutInfo {
		var key = EdgeShortcutInfo()

		key.id = id
		key.packageName = packageName
		key.type = ShortcutType.APP.ordinal
		// Rank goes to position and selected goes to stale, the columns that ItemKey.fromDbValue
		// reads back.
		key.position = rank
		key.stale = selected
		key.user = user

		return key
	}

	private var rank = rank
	private var selected = selected

	val keyLabel: String
		get() = shortcutIdOf(id, packageName)

	companion object {
		fun keyOf(shortcutInfo: ShortcutInfo): String = shortcutInfo.let {
			"${it.`package`}|${it.id}"
		}

		// Strips the "<package>|" prefix added by keyOf
		fun shortcutIdOf(id: String, pkg: String): String = id.substringAfter("$pkg|")

		fun fromShortcutInfo(shortcutInfo: ShortcutInfo): AppShortcutKey = AppShortcutKey(
			id = keyOf(shortcutInfo),
			packageName = shortcutInfo.getPackage(),
			user = shortcutInfo.getUserHandle().toString(),
			rank = -1,
			selected = false
		)
	}
}
