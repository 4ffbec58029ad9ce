package timing

/**
 * Runs the block and returns how long it took, in milliseconds.
 */
fun measureDuration(block: () -> Unit): Double {
    val start = System.nanoTime()
    block()
    return (System.nanoTime() - start) / 1_000_000.0
}
