package com.motorola.motoedgeassistant.discovery

import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import app.discovery.DiscoveryManager
import app.discovery.DiscoveryNotifier
import app.discovery.NegativeDismissReceiver
import app.settings.DesktopSettings
import desktopmode.DesktopModeHelper
import app.util.Logger

/**
 * Service to manage the lifecycle of Discovery features.
 */
class DiscoveryJobService : JobService() {
    private val logTag: String = DiscoveryJobService::class.java.simpleName

    override fun onStartJob(params: JobParameters?): Boolean {
        Logger.debug(logTag, "onStartJob")
        // The job ends at once when discovery is disabled, unavailable or its count is zero or
        // below. Such a run only raises the running count.
        return if (DiscoveryManager.isFdnCompleted(this) ||
            !DiscoveryManager.shouldShowDiscovery(this) ||
            DiscoveryManager.getRunningCount(this) <= 0
        ) {
            DiscoveryManager.incrementRunningCount(this)
            false
        } else {
            NegativeDismissReceiver.register(this)

            // In desktop mode the notification with id 1000 is hidden instead of shown.
            if (!DesktopModeHelper.isDesktopMode(this)) {
                DiscoveryNotifier.showNotification(this)
            } else {
                // 1000 is the id of the discovery notification
                DesktopSettings.saveNotificationIds(this, ArrayList<Int>().apply { add(1000) })
            }
            // True keeps the job running until onStopJob, while the discovery features stay
            // started.
            return true
        }
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Logger.debug(logTag, "onStopJob")

        // Cancel the discovery notification if it is still shown.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // This cancels only id 1000, the same id handled in onStartJob.
        for (statusBarNotification in notificationManager.activeNotifications) {
            if (statusBarNotification.id == 1000){
                notificationManager.cancel(statusBarNotification.id)
            }
        }

        NegativeDismissReceiver.unregister()
        // False means the stopped job is not rescheduled.
        return false
    }
}
