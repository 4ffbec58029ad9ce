package logging

/**
 * Ordered from most to least verbose: a logger prints a message whose level is at or above its own.
 */
enum class LogLevel {
    DEBUG, INFO, WARNING, ERROR, NONE
}
