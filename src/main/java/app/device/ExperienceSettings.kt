/*
 * Reads and writes vendor global settings for the experience FDN state: a channel id, an active
 * flag and the last launch timestamp. inactiveValue and activeValue are the two flag values. Reads
 * pass inactiveValue and defaultTimestamp as their defaults, and every call logs its result
 * through Logger.
 */
package app.device

import android.content.ContentResolver
import android.content.Context
import app.util.Logger
import com.motorola.android.provider.MotorolaSettings

class ExperienceSettings {
    companion object {
        val inactiveValue: Int = 0
        val activeValue: Int = 1
        private val logTag: String = ExperienceSettings::class.java.simpleName

        // Five days before the time this class was initialized
        val defaultTimestamp: Long = System.currentTimeMillis() - 432000000L

        fun readChannelId(contentResolver: ContentResolver?): Any? {
            val channelId: String? = MotorolaSettings.Global.getString(contentResolver, "channel_id")
            Logger.debug(logTag, "MotoSettings value:$channelId")
            return channelId
        }

        fun readFdnActive(context: Context): Int {
            val value: Int = MotorolaSettings.Global.getInt(context.contentResolver, "has_active_experience_fdn", inactiveValue)
            Logger.debug(logTag, "Has active FDN: $value")
            return value
        }

        /**
         * Returns the put result, so callers can tell whether the write was stored.
         */
        fun writeFdnActive(context: Context, value: Int): Boolean {
            val success: Boolean = MotorolaSettings.Global.putInt(context.contentResolver, "has_active_experience_fdn", value)
            Logger.debug(logTag, "Set active FDN: $success")
            return success
        }

        fun readLastFdnTimestamp(context: Context): Long {
            val value: Long = MotorolaSettings.Global.getLong(context.contentResolver, "last_experience_fdn_launch_timestamp", defaultTimestamp)
            Logger.debug(logTag, "Last FDN timestamp: $value")
            return value
        }

        /**
         * Like writeFdnActive, this returns whether the put succeeded rather than the stored
         * value.
         */
        fun writeLastFdnTimestamp(context: Context, value: Long): Boolean {
            val success: Boolean = MotorolaSettings.Global.putLong(context.contentResolver, "last_experience_fdn_launch_timestamp", value)
            Logger.debug(logTag, "Set last FDN timestamp: $success")
            return success
        }
    }
}
