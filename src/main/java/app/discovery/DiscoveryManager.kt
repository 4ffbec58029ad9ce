/*
 * Holds the state and timing rules for the discovery prompt and owns periodic job 8001, which
 * checks them. The job service reads isFdnCompleted, shouldShowDiscovery and the running count.
 * Dismissals go through incrementShownCount, saveSelfFdnTimestamp and resetJob, which cancels the
 * job and optionally reschedules it. Counters and timestamps live in default SharedPreferences,
 * DesktopSettings and ExperienceSettings, while pendingReset is kept only in memory.
 */
package app.discovery

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.text.format.DateUtils
import androidx.preference.PreferenceManager
import app.device.ExperienceSettings
import app.feature.DoubleTapSettings
import app.torvalix.AppFeatureHelper
import app.settings.DesktopSettings
import app.util.Logger

object DiscoveryManager {
    private val tag = DiscoveryManager::class.java.simpleName
     
    private val shownCountKey = "fdn_shown_count_r"
    /**
     * The dismissal that brings the shown count to this value disables discovery in
     * NegativeDismissReceiver; the notifier switches its negative label one count earlier.
     */
    private val maxShowCount = 4

    // 2 days
    private val otherFdnIntervalMillis = 172800000L
    private val selfFdnIntervalMillis = DateUtils.WEEK_IN_MILLIS
    private val selfFdnTimestampKey = "self_fdn_timestamp"

    /**
     * Kept in memory only; disableDiscovery and enableDiscovery set it and consume it at once
     * through resetPending.
     */
    private var pendingReset = false


    private fun hasActiveFdnNotification(c: Context): Boolean {
        var hasActiveFdnNotif = ExperienceSettings.readFdnActive(c) == ExperienceSettings.activeValue 
        Logger.info(tag, "Has Active FDN Notific:" + hasActiveFdnNotif)
        return hasActiveFdnNotif
    }

    private fun isSelfFdnPermitted(c: Context) : Boolean {
        // Before any dismissal the count is 1, so the interval is 0 and only the stored timestamp
        // (default 0) matters; from count 2 on, a prompt needs a week since the last saved self
        // timestamp.
        var intervalMillis : Long = if (getShownCount(c) > 1) {
            selfFdnIntervalMillis
        } else {
            0L
        }

        var isPermitted = System.currentTimeMillis() > PreferenceManager.getDefaultSharedPreferences(c).getLong(selfFdnTimestampKey, 0L) + intervalMillis
        Logger.info(tag, "Is self FDN permits:" + isPermitted)
        return isPermitted
    }
  
    private fun isOtherFdnPermitted(c: Context) : Boolean{
        // The comparison is strictly greater: with the last timestamp at T, the prompt is allowed
        // only after T + 172800000 ms.
        var isPermitted = System.currentTimeMillis() > ExperienceSettings.readLastFdnTimestamp(c) + otherFdnIntervalMillis
        Logger.info(tag, "Is other FDN permits:" + isPermitted)
        return isPermitted
    }

    private fun scheduleJob(c: Context) {
        val jobSch: JobScheduler = c.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // With debug logging enabled the period is a week; otherwise it is 17 minutes.
        var checkTimeMillis: Long = selfFdnIntervalMillis
        if (!Logger.isDebugEnabled()) {
            checkTimeMillis = java.util.concurrent.TimeUnit.MINUTES.toMillis(17)
        }

        val js: JobInfo = JobInfo.Builder(8001, ComponentName(c, DiscoveryJobService::class.java))
                .setPeriodic(checkTimeMillis)
                .setPersisted(true)
                .build()
        if (!jobSch.getAllPendingJobs().contains(js)) {
            val result: Int = jobSch.schedule(js)
            Logger.info(tag, "Is scheduling job now: " + result);
        } else {
            //Job was already scheduled
            Logger.info(tag, "Is scheduling job now: Already");
        }
    }

    fun resetJob(c: Context, reschedule: Boolean) {
        // Cancels only when hasPendingJob reports job 8001, then schedules afresh when asked, so
        // the period restarts from now.
        if (com.motorola.common.CommonUtils.hasPendingJob(c, 8001)) {
            val jobSch: JobScheduler = c.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobSch.cancel(8001)
        }

        if (reschedule) {
            scheduleJob(c)
        }
    }

    fun resetPending(c: Context, reschedule: Boolean) {
        if (pendingReset) {
            pendingReset = false
            resetJob(c, reschedule)
        }

        // Runs on every call, even when no reset was pending.
        AppFeatureHelper.refreshFeatureState(c)
    }

    fun getShownCount(c: Context) : Int {
        // Defaults to 1, so the count is 1 before the first dismissal and 2 after it.
        return PreferenceManager.getDefaultSharedPreferences(c).getInt(shownCountKey, 1)
    }

    fun getRunningCount(c: Context) : Int {
        val runningCount = DesktopSettings.getInt(c, "job_service_running_count_discovery", 0)
        Logger.debug(tag, "Discovery: Get job service running count:" + runningCount)
        return runningCount
    }

    fun getMaxShowCount() : Int {
        return maxShowCount
    }

    fun incrementRunningCount(c: Context) {
        val runningCount = DesktopSettings.getInt(c, "job_service_running_count_discovery", 0) + 1
        Logger.debug(tag, "Discovery: Set job service running count:" + runningCount)
        DesktopSettings.putInt(c, "job_service_running_count_discovery", runningCount)
    }

    fun incrementShownCount(c: Context) : Int {
        var pref = PreferenceManager.getDefaultSharedPreferences(c)
        var count = getShownCount(c)
        Logger.info(tag, "Inc show count to:" + (count + 1).toString())
        pref.edit().putInt(shownCountKey, count + 1).apply()
        return count + 1
    }


    fun isFdnCompleted(c: Context) : Boolean {
        // Any one of the three double-tap checks counts as completed.
        var isComplete = DoubleTapSettings.isDoubleTapDefault() || DoubleTapSettings.isDoubleTapEnabled(c) || DoubleTapSettings.isFdnCompleted(c, false);
        Logger.info(tag, "Is FDN completed:" + isComplete)
        return isComplete
    }

    fun shouldShowDiscovery(c: Context) : Boolean {
        // The checks short-circuit in this order, so later checks and their log lines are skipped
        // once one fails.
        return isOtherFdnPermitted(c) && isSelfFdnPermitted(c) && !hasActiveFdnNotification(c)
    }

    fun saveShownState(c: Context, state: Int) {
        ExperienceSettings.writeFdnActive(c, state)
    }

    fun disableDiscovery(c: Context) {
        // Marks completion first, so later job runs fail isFdnCompleted, then cancels the job
        // without rescheduling.
        DoubleTapSettings.setFdnCompleted(c, true)
        pendingReset = true
        resetPending(c, false)
    }

    /**
     * The bound service's discovery setup: the job is scheduled while discovery is not completed.
     */
    fun enableDiscovery(c: Context) {
        // Reschedules regardless of completion; whether the prompt shows is decided only when the
        // job runs.
        pendingReset = true
        resetPending(c, true)
    }

    fun disableDiscovery(c: Context, reschedule: Boolean) {
        // Unlike the one-argument overload, this does not mark discovery completed.
        resetJob(c, reschedule)
    }

    fun isAppDiscoverable(c: Context): Boolean = isFdnCompleted(c)

    fun getDiscoveryState(c: Context): Int = getShownCount(c)

    fun saveSelfFdnTimestamp(c: Context, timestamp: Long) {
        PreferenceManager.getDefaultSharedPreferences(c).edit().putLong(selfFdnTimestampKey, timestamp).apply()
        // Also passes the same timestamp to ExperienceSettings.writeLastFdnTimestamp.
        ExperienceSettings.writeLastFdnTimestamp(c, timestamp)
    }

}
