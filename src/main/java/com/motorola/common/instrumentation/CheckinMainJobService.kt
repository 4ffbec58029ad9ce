/*
 * Runs a daily, persisted background job that moves the app's collected check-in values into a
 * check-in group. At each run the values are read from CheckinPrefs, copied into a Hashtable and
 * saved through CheckinGroup under the group name carried in the job extras. Every stored key not
 * on the extras' keep list is then removed from CheckinPrefs. `schedule` builds those extras and
 * registers the job, and it must be called once for any run to happen.
 */
package com.motorola.common.instrumentation

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import app.checkin.CheckinKeys
import app.checkin.CheckinPrefs
import app.util.Logger
import com.motorola.common.CommonUtils
import java.util.Hashtable
import java.util.concurrent.TimeUnit

class CheckinMainJobService : JobService() {
    private val logTag = CheckinMainJobService::class.java.simpleName

    override fun onStartJob(params: JobParameters?): Boolean {
        Logger.debug(logTag, "On start job- CheckinMainJobService")
        val extras = params?.extras
        // The `!!` throws if CheckinPrefs returns no list. The same map is used later to pick the
        // keys to remove.
        val checkinListMap = CheckinPrefs.getCheckinList(this)!!
        val hashtable = toHashtable(checkinListMap)

        // With no collected values, nothing is saved and nothing is removed.
        if (hashtable.isNotEmpty()) {
            // The job extras must carry the group tag, or the `!!` throws. A null `params` also
            // ends up here.
            val groupName = extras?.getString("checkin_group_tag")!!
            CheckinGroup(groupName).checkinSave(this, hashtable)

            // The extras must also hold the keep list, since a missing array fails the cast.
            removeKeysNotIn(checkinListMap, extras.getStringArray("checkin_not_reset_list") as Array<String>)
        }

        // Returning false tells the scheduler all work finished inside this call.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Logger.debug(logTag, "On stop job- CheckinMainJobService")
        return false
    }

    /**
     * Each entry is copied one by one. A Hashtable rejects null values, so any null value in the
     * prefs map throws here.
     */
    private fun toHashtable(map: Map<String, *>): Hashtable<String, Any?> {
        val hashtable = Hashtable<String, Any?>()
        for (key in map.keys) {
            hashtable[key] = map[key]
        }
        return hashtable
    }

    /*
      Remove all keys that are not in the list.
      If empty is send all collected data is discarded.
     */
    private fun removeKeysNotIn(map: Map<String, *>, whiteList: Array<String>) {
        // Removal goes to CheckinPrefs, not to `map`, so this iterator is never changed while it
        // runs.
        val iterator = map.keys.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // For example, keys {a, b, c} with keep list [b] remove a and c.
            if (!whiteList.contains(key)) {
                CheckinPrefs.checkinRemove(this, key)
            }
        }
    }

    companion object {
        /**
         * The same id is used for the pending-job check and for the built job, which is what stops
         * a second schedule.
         */
        private const val JOB_ID = 7001

        /**
         * Schedules the daily check-in of the app's group, once: a pending job is left as it is.
         * The state keys are kept after each check-in, so that only the counts start again.
         */
        fun schedule(context: Context) {
            if (CommonUtils.hasPendingJob(context, JOB_ID)) {
                return
            }
            val extras = PersistableBundle()
            extras.putString("checkin_group_tag", CheckinKeys.CHECKIN_GROUP)
            extras.putStringArray("checkin_not_reset_list",
                arrayOf(CheckinKeys.doubleTapKey, CheckinKeys.swipeKey, CheckinKeys.vibrationKey))
            val job = JobInfo.Builder(JOB_ID, ComponentName(context, CheckinMainJobService::class.java))
                .setPeriodic(TimeUnit.DAYS.toMillis(1))
                .setPersisted(true)
                .setExtras(extras)
                .build()
            context.getSystemService(JobScheduler::class.java).schedule(job)
        }
    }
}
