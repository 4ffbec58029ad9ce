/*
 * Keeps check-in counters and flags in one private SharedPreferences file and logs each write.
 * logEvent, track and reportLaunch all add one through increment, while reportLaunchWithDetail
 * overwrites the value instead. getCheckinList returns every stored entry. Each write uses apply,
 * so the in-memory value changes at once and the disk write follows later.
 */
package app.checkin

import android.content.Context
import android.content.SharedPreferences
import app.util.Logger

object CheckinPrefs {
	
	private val TAG = CheckinPrefs::class.java.simpleName

	private fun prefs(context: Context): SharedPreferences {
		// Every method reopens the same file by name, so a write from one call is seen by getInt
		// and getCheckinList.
		return context.getSharedPreferences("CheckinPrefs", Context.MODE_PRIVATE)
	}
	
	fun putInt(context: Context, key: String, value: Int) {
		Logger.log(TAG, "key to set:$key with value:$value")
		val editor = prefs(context).edit()
		editor.putInt(key, value)
		editor.apply()
	}
	
	fun putBoolean(context: Context, key: String, value: Boolean) {
		Logger.log(TAG, "key to set:$key with value:$value")
		val editor = prefs(context).edit()
		editor.putBoolean(key, value)
		editor.apply()
	}
	
	fun getInt(context: Context, key: String?): Int {
		return prefs(context).getInt(key, 0)
	}
	
	fun increment(context: Context, key: String) {
		Logger.log(TAG, "key to increment:$key")
		// An absent key reads as 0, so a first increment stores 1, and a stored 4 becomes 5.
		val current = getInt(context, key)
		val editor = prefs(context).edit()
		editor.putInt(key, current + 1)
		editor.apply()
	}

	fun logEvent(context: Context, key: String) = increment(context, key)

	fun track(context: Context, key: String) = increment(context, key)

	fun reportLaunch(context: Context, key: String) = increment(context, key)

	fun reportLaunchWithDetail(context: Context, key: String, detail: Int) = putInt(context, key, detail)

	/**
	 * Every stored check-in value by key, as the check-in job sends them.
	 */
	fun getCheckinList(context: Context): Map<String, *>? = prefs(context).all

	fun checkinRemove(context: Context, key: String) {
		Logger.log(TAG, "key to remove:$key")
		prefs(context).edit().remove(key).apply()
	}
}
