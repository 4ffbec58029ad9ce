package app.core

import app.labels.nameOf
import qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * Key based on: full class name + qualifier + scope qualifier.
 */
fun createKey(clazz: KClass<*>, qualifier: Qualifier?, scopeQualifier: Qualifier): String {
    // A null qualifier leaves the middle segment empty, so the key has two adjacent colons. The
    // scope part uses the scope qualifier's string form, not its value.
    val qualifierString = qualifier?.value.orEmpty()
    return "${clazz.nameOf}:$qualifierString:$scopeQualifier"
}
