/*
 * Filters messages by a minimum level and passes accepted ones to the subclass's print. A message
 * passes when level <= its level, using LogLevel's ordering. logLazy builds the text only when the
 * level passes.
 */
package logging

import supplier.StringProvider

abstract class Logger(level: LogLevel) {
    var level: LogLevel = level
        private set

    abstract fun print(lvl: LogLevel, msg: String)

    private fun isLoggable(lvl: LogLevel): Boolean = level <= lvl


    private fun logIfEnabled(lvl: LogLevel, msg: String) {
        if (isLoggable(lvl)) {
            print(lvl, msg)
        }
    }

    fun debug(msg: String) {
        logIfEnabled(LogLevel.DEBUG, msg)
    }

    fun info(msg: String) {
        logIfEnabled(LogLevel.INFO, msg)
    }

    fun error(msg: String) {
        logIfEnabled(LogLevel.ERROR, msg)
    }

    fun isEnabled(lvl: LogLevel) = level <= lvl

    fun logLazy(lvl: LogLevel, msg: StringProvider<String>) {
        if (isEnabled(lvl)) {
            logIfEnabled(lvl, msg.invoke());
        }
    }
}
