/*
 * Value key pairing a component name with a user string: equality compares both fields, and the
 * hash is computed once in init from those same two fields, so equal keys always share a hash.
 */
package app.contacts

import java.util.Arrays

open class ComponentKey(componentName: String, user: String) {
    private val componentName: String
    private val user: String
    private val hash: Int

    override fun equals(o: Any?): Boolean {
        val key = o as ComponentKey
        return key.componentName == componentName && key.user == user
    }

    override fun hashCode(): Int {
        return hash
    }

    override fun toString(): String {
        return componentName + "#" + user
    }

    init {
        this.componentName = componentName
        this.user = user
        hash = Arrays.hashCode(arrayOf<Any>(this.componentName, this.user))
    }
}
