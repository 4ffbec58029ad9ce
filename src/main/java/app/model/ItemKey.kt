/*
 * Defines the key that every shortcut kind exposes: an id and a conversion to a stored
 * EdgeShortcutInfo row. fromDbValue rebuilds the matching key from such a row by its type ordinal.
 */
package app.model

import android.os.Process
import app.edge.db.EdgeShortcutInfo
import app.util.AppConfig
import app.util.Logger

interface ItemKey {

	val id: String
	fun toDbValue(): EdgeShortcutInfo

	companion object {

		private val tag = AppConfig.tag

		fun fromDbValue(dbval: EdgeShortcutInfo): ItemKey {

			when (dbval.type) {

				ShortcutType.APP.ordinal -> {

					val id = dbval.id
					val packageName = dbval.packageName
					var user = dbval.user
					val rank = dbval.position
					val stale = dbval.stale

					// Nulls are logged, but only a null user is replaced, by the current process's
					// user handle; any other null still throws at the !! below.
					if (id == null || packageName == null || user == null || rank == null || stale == null) {

						Logger.error(
							tag, "Unexpected null value " +
									"id=$id, package=$packageName" +
									"user= $user, position=$rank" +
									", stale=$stale "
						)

						if (user == null) {
							user = Process.myUserHandle().toString()
						}
					}
					return AppShortcutKey(id!!, packageName!!, user!!, rank!!, stale!!)
				}

				ShortcutType.CONTACT.ordinal -> {

					// Contact and tool rows must have every field set; any null throws.
					val id = dbval.id!!
					val lookupKey = dbval.lookupKey!!
					val contactName = dbval.contactName!!
					val phoneNumber = dbval.phoneNumber!!
					val position = dbval.position!!
					val stale = dbval.stale!!

					return ContactKey(id, lookupKey, contactName, phoneNumber, position, stale)
				}

				ShortcutType.TOOLS.ordinal -> {
					val id = dbval.id!!
					val activityName = dbval.activityName!!
					val position = dbval.position!!
					val stale = dbval.stale!!
					return ToolKey(id, activityName, position, stale)
				}
			}
			// A row of an unrecognized type yields a placeholder app key rather than an error.
			return AppShortcutKey("dummy", "dummy", "dummy", -1, false)
		}
	}
}
