package supplier

/**
 * Builds a value only when it is asked for.
 */
fun interface StringProvider<T> {
    fun invoke(): T
}
