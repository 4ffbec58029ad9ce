/*
 * Stores and reads the quick launch promotion state in the default shared preferences. The state
 * covers whether the quick launch and replace promotions are still pending, a run counter for the
 * promotion job, whether the two-day phase is over, and cached carrier, promotion JSON and
 * carrier-support results. QuickLaunchPromotion fills the carrier, JSON and support caches the
 * first time it needs them and reads them afterwards. QuickLaunchJobService uses the counter and
 * the phase flag to decide what each job run does. Turning the quick launch promotion off here
 * also cancels a pending promotion job.
 */
package quicklaunch

import android.content.Context
import androidx.preference.PreferenceManager
import app.util.AppConfig
import app.util.Logger

// All prefs go here for get/set
object PromotionPrefs {

    /**
     * Each private helper opens the default shared preferences on every call; the put helpers use
     * apply, so a write reaches memory at once and disk in the background.
     */
    private fun getBooleanPref(context: Context, prefKey: String, defaultValue: Boolean): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(prefKey, defaultValue)
    }

    private fun getIntPref(context: Context, prefKey: String, defaultValue: Int): Int {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getInt(prefKey, defaultValue)
    }

    private fun putBooleanPref(context: Context, prefKey: String, value: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(prefKey, value).apply()
    }

    private fun putIntPref(context: Context, prefKey: String, value: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt(prefKey, value).apply()
    }

    /**
     * With no stored value, the resource flag from
     * QuickLaunchPromotion.isQuickLaunchEnabledInConfig is the answer, so before any set call, or
     * after clear, the promotion counts as pending exactly when the build allows it.
     */
    fun isQuickLaunchPending(context: Context): Boolean {
        val qlPending = getBooleanPref(
            context, QL_PROMOTION_PENDING,
            QuickLaunchPromotion.isQuickLaunchEnabledInConfig(context)
        )
        Logger.logInfo(
            tag,
            "Promotion: Get QL promotion to be shown as:$qlPending"
        )
        return qlPending
    }

    /**
     * This uses the same fallback as isQuickLaunchPending, but takes the replace promotion
     * resource flag as the default.
     */
    fun isReplacePending(context: Context): Boolean {
        val replacePending = getBooleanPref(
            context, REPLACE_PROMOTION_PENDING,
            QuickLaunchPromotion.isReplaceEnabledInConfig(context)
        )
        Logger.logInfo(
            tag,
            "Promotion: Get replace promotion to be shown as:$replacePending"
        )
        return replacePending
    }

    fun getJobRunningCount(context: Context): Int {
        val count = getIntPref(context, JOB_SERVICE_RUNNING_COUNT, 0)
        Logger.logInfo(
            tag,
            "Promotion: Get job service running count:$count"
        )
        return count
    }

    fun getPromotionJson(context: Context): String? {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
            PROMOTION_JSON_STRING, null)
    }

    fun isTwoDayJobOver(context: Context): Boolean {
        val jobOver = getBooleanPref(context, IS_TWO_DAY_JOB_OVER, false)
        Logger.logInfo(tag, "Promotion: Get jtwo day job over as:$jobOver")
        return jobOver
    }

    /**
     * A missing value counts as 0, so the first call stores 1; QuickLaunchJobService treats any
     * count above 0 as leave to run the promotion work.
     */
    fun incrementJobRunningCount(context: Context) {
        val jobRunningCount = getIntPref(context, JOB_SERVICE_RUNNING_COUNT, 0)
        val count = jobRunningCount + 1
        Logger.logInfo(
            tag,
            "Promotion: Set job service running count:$count"
        )
        putIntPref(context, JOB_SERVICE_RUNNING_COUNT, count)
    }

    /**
     * This tells whether the support flag has ever been written, which isPromotionAvailable uses
     * to tell a result not yet worked out from a stored false.
     */
    fun hasCarrierSupportFlag(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .contains(IS_PROMOTION_SUPPORTED)
    }

    fun isPromotionSupported(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(IS_PROMOTION_SUPPORTED, false)
    }

    /**
     * This uses commit, which writes synchronously, unlike the apply used by the other setters; it
     * is called from the job's worker thread.
     */
    fun resetJobRunningCount(context: Context) {
        Logger.logInfo(tag, "Promotion: Reset job count")
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt(JOB_SERVICE_RUNNING_COUNT, 0)
            .commit()
    }

    fun setPromotionCarrier(context: Context, carrier: String?) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(PROMOTION_CARRIER, carrier).apply()
    }

    fun getPromotionCarrier(context: Context): String? {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString(PROMOTION_CARRIER, null)
    }

    fun setReplacePending(context: Context, isPending: Boolean) {
        Logger.logInfo(
            tag,
            "Promotion: Set replace promotion to be shown as:$isPending"
        )
        putBooleanPref(context, REPLACE_PROMOTION_PENDING, isPending)
    }

    fun setPromotionJson(context: Context, json: String?) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
            PROMOTION_JSON_STRING, json).apply()
    }

    fun setPromotionSupported(context: Context, available: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
            IS_PROMOTION_SUPPORTED, available).apply()
    }

    /**
     * Storing false also cancels the first pending promotion job that
     * QuickLaunchPromotion.cancelPromotionJobs finds; storing true schedules nothing.
     */
    fun setQuickLaunchPending(context: Context, isPending: Boolean) {
        Logger.logInfo(
            tag,
            "Promotion: Set QL promotion to be shown as:$isPending"
        )
        putBooleanPref(context, QL_PROMOTION_PENDING, isPending)
        if (!isPending) {
            // Cancel scheduled promotion jobs
            QuickLaunchPromotion.cancelPromotionJobs(context)
        }
    }

    fun setTwoDayJobOver(context: Context, setJobOver: Boolean) {
        Logger.logInfo(
            tag,
            "Promotion: Set two day job over as:$setJobOver"
        )
        putBooleanPref(context, IS_TWO_DAY_JOB_OVER, setJobOver)
    }

    /**
     * Drops the quick launch state, so the next setup starts again from the two-day job.
     */
    fun clear(context: Context) {
        // Only the pending flag and the two-day flag are removed; the run counter, carrier, JSON
        // and support caches stay as they are.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .remove(QL_PROMOTION_PENDING)
            .remove(IS_TWO_DAY_JOB_OVER)
            .apply()
    }

    private val tag = AppConfig.tag

    private const val JOB_SERVICE_RUNNING_COUNT = "job_service_running_count_rdf"
    const val QL_PROMOTION_PENDING = "is_ql_promotion_pending_rdf"
    private const val REPLACE_PROMOTION_PENDING = "is_replace_promotion_pending_rdf"
    private const val PROMOTION_CARRIER = "promotion_carrier_rdf"
    private const val PROMOTION_JSON_STRING = "promotion_json_string_rdf"
    private const val IS_PROMOTION_SUPPORTED = "is_promotion_supported_for_carrier_rdf"
    private const val IS_TWO_DAY_JOB_OVER = "is_two_day_job_over_rdf"
}
