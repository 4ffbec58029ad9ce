package app.util

object ListUtils {
    fun toList(array: Array<String>): List<String> = array.asList()
}
