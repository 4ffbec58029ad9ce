/*
 * Adds a suppressed exception to a Throwable through an addSuppressed method found by reflection,
 * and supplies a DefaultReporter. Both methods are open, so subclasses can replace them.
 */
package app.util.exception

import java.lang.reflect.Method
import report.DefaultReporter
import report.Reporter

internal open class SuppressionHelper {

    // Throwable's suppression methods, resolved once by reflection
    private object SuppressedMethodHolder {

        private val methods: Array<Method> = Throwable::class.java.methods

        @JvmStatic
        val addSuppressedMethod: Method? =
            methods.firstOrNull { m -> m.name == "addSuppressed" && m.parameterTypes.first() == Throwable::class.java }

        @JvmStatic
        val getSuppressedMethod: Method? = methods.firstOrNull { m -> m.name == "getSuppressed" }
    }

    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createReporter(): Reporter {
        return DefaultReporter()
    }
}
