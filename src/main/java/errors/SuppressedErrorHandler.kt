/*
 * Adds the given exception to the cause's suppressed list and returns nothing.
 */
package errors

import app.util.exception.SuppressionHelper

open class SuppressedErrorHandler : SuppressionHelper() {
    override fun addSuppressedSafely(cause: Throwable, exception: Throwable) = cause.addSuppressed(exception)
}
