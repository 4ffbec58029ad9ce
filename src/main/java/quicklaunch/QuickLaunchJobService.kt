/*
 * Runs the scheduled quick launch promotion jobs. onStartJob reads the run counter in
 * PromotionPrefs: when it is 0 the run is skipped and the counter is raised to 1, and otherwise
 * runPromotionJob runs on a new thread. That method shows the promotion notification, or in
 * desktop mode saves its ID for later, and then resets the counter. After that it replaces the
 * two-day job with a seven-day job, or ends the promotion when the seven-day job fired.
 */
package quicklaunch

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import app.settings.DesktopSettings
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import app.util.Logger

class QuickLaunchJobService : JobService() {

    private val tag = QuickLaunchJobService::class.java.simpleName

    companion object {
        private fun runPromotionJob(
            jobService: QuickLaunchJobService,
            jobParams: JobParameters?
        ) {
            val promotion = QuickLaunchPromotion
            // If the promotion shortcut is already the only quick launch entry, the promotion is
            // marked done, which also cancels a pending job.
            if (!promotion.isQuickLaunchSet(jobService)) {
                if (promotion.areToolsActionsAvailable(jobService)) {
                    PromotionNotificationChannel.create(jobService.applicationContext)
                    if (!DesktopSettings.isDesktopMode(jobService)) {
                        QuickLaunchNotification.show(jobService)
                    } else {
                        val list = ArrayList<Int>()
                        list.add(QuickLaunchNotification.NOTIFICATION_ID)
                        DesktopSettings.saveNotificationIds(
                            jobService, list
                        )
                    }
                    // Resetting to 0 means the next periodic run of either job is again skipped by
                    // onStartJob.
                    PromotionPrefs.resetJobRunningCount(jobService)
                    // When jobParams is null neither branch matches, and the schedule is left as
                    // it is.
                    if (jobParams?.jobId == promotion.twoDayJobId) {
                        val jobScheduler = jobService.getSystemService(
                            Context.JOB_SCHEDULER_SERVICE
                        ) as JobScheduler
                        jobScheduler.cancel(promotion.twoDayJobId)
                        PromotionPrefs.setTwoDayJobOver(jobService, true)
                        promotion.scheduleJob(
                            jobService,
                            promotion.sevenDayJobId, TimeUnit.DAYS.toMillis(7L)
                        )
                    } else if (jobParams?.jobId == promotion.sevenDayJobId) {
                        PromotionPrefs.setQuickLaunchPending(
                            jobService,
                            false
                        )
                    }
                }
            } else {
                PromotionPrefs.setQuickLaunchPending(
                    jobService,
                    false
                )
            }
        }
    }

    override fun onStartJob(jobParams: JobParameters?): Boolean {
        Logger.logInfo(tag, "On start job ID:${jobParams?.jobId}")

        // Trace: counter 0 is raised to 1 and false is returned; the next run sees 1 and starts
        // the work. That work resets the counter to 0 when the tools check passes, so with an
        // available promotion every second run shows the notification.
        val working = PromotionPrefs.getJobRunningCount(this) > 0
        if (working) {
            // The work runs on a new thread, off the main thread that calls onStartJob, and the
            // job stays running until the thread reports it finished.
            Thread { runPromotionJob(this, jobParams); jobFinished(jobParams, false) }.start()
        } else {
            PromotionPrefs.incrementJobRunningCount(this)
        }

        return working
    }

    override fun onStopJob(jobParams: JobParameters?): Boolean {
        Logger.logInfo(tag, "On stop job- " +
            "QLNotificJobService")

        // Returning false tells the scheduler not to retry a stopped run.
        return false
    }
}
