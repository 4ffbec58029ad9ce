/*
 * Sealed base over ChoreographerCompatBase; subclasses must share this package and module.
 */
package app.choreographer

import app.core.ChoreographerCompatBase

sealed class ChoreographerCompatImpl : ChoreographerCompatBase()
