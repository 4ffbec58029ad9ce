package app.util

import android.util.Log

/**
 * The app's tag and message logger over android.util.Log. Callers use several names for the same
 * levels (log/d/debug/logDebug, info/logInfo); each writes at the level its name says.
 */
object Logger {
    fun isDebugEnabled(): Boolean = Log.isLoggable(AppConfig.tag, Log.DEBUG)

    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun debug(tag: String, msg: String) = log(tag, msg)

    fun d(tag: String, msg: String) = log(tag, msg)

    fun logDebug(tag: String, msg: String) = log(tag, msg)

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun logInfo(tag: String, msg: String) = info(tag, msg)

    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
