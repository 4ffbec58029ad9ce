package app.labels

import kotlin.reflect.KClass

// Class names are computed once and then served from this cache.
private val classNameCache: MutableMap<KClass<*>, String> = m3.a_2.e()

/**
 * A cache miss computes the name and stores it through computeName.
 */
fun KClass<*>.nameOf(): String = classNameCache[this] ?: computeName()

/**
 * Caches the result so later nameOf calls on this class skip recomputing it.
 */
fun KClass<*>.computeName(): String {
    val name = m3.a_2.c(this)
    classNameCache[this] = name
    return name
}
