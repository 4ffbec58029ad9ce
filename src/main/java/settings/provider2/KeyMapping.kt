/*
 * Pairs a URI prefix and numeric id with an optional preference column; column and key are aliases
 * for the prefix and id.
 */
package settings.provider2

class KeyMapping(
    private val uriPrefix: String,
    private val id: Int,
    private val valueColumn: String?,
    unused1: Boolean,
    unused2: Boolean
) {

    fun getValueColumn() = this.valueColumn

    fun getUriPrefix() = uriPrefix

    fun getId() = id

    val column: String get() = uriPrefix

    val key: Int get() = id
}
