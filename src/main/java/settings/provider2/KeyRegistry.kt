/*
 * Searches the overridable entries in order and returns the first match or null, so duplicates
 * resolve to the earliest entry; a mapping without a value column never matches a preference.
 */
package settings.provider2

open class KeyRegistry {

    open val entries: List<KeyMapping> = emptyList()

    fun findById(id: Int): KeyMapping? {
        for (mapping in this.entries) {
            if (mapping.getId() == id) {
                return mapping
            }
        }
        return null
    }

    fun findByPreference(preference: String): KeyMapping? {
        for (mapping in this.entries) {
            if (mapping.getValueColumn().equals(preference)) {
                return mapping
            }
        }
        return null
    }
}
