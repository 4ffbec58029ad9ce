/*
 * Reads a system property by calling the hidden SystemProperties.get(key, default) through
 * reflection.
 */
package app.device

import app.util.Logger
import java.lang.reflect.Method

class SystemPropertyReader {
    companion object {
        private val logTag: String = "SystemProperties"

        // android.os.SystemProperties is read through reflection
        fun getProperty(key: String?, defaultValue: String?): String? {
            return try {
                val systemProperties: Class<*> = Class.forName("android.os.SystemProperties")
                val get: Method = systemProperties.getMethod("get", String::class.java, String::class.java)
                get.invoke(null, key, defaultValue) as String
            } catch (e: Exception) {
                Logger.error(logTag, "Exception while getting system property: ${e.message}")
                defaultValue
            }
        }
    }
}
