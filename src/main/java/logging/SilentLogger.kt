package logging

/**
 * Logger at LogLevel.NONE whose print discards every message.
 */
class SilentLogger : Logger(LogLevel.NONE) {
    override fun print(lvl: LogLevel, msg: String) {
    }
}
