/*
 * Periodic job that decides whether to show the discovery prompt. A due prompt registers
 * NegativeDismissReceiver and is posted as notification 1000, or is only recorded under that ID
 * when an external display is attached. Stopping the job cancels that notification and unregisters
 * the receiver.
 */
package app.discovery

import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import desktopmode.DesktopModeHelper
import app.settings.DesktopSettings
import app.util.Logger

class DiscoveryJobService : JobService() {
    private val tag: String = DiscoveryJobService::class.java.simpleName

    override fun onStartJob(params: JobParameters): Boolean {
        Logger.debug(tag, "onStartJob")

        // The running count starts at 0 and rises only in the else branch, so the first run never
        // shows the prompt; from the second run on, the other two checks decide.
        if (
            !DiscoveryManager.isFdnCompleted(this) &&
            DiscoveryManager.shouldShowDiscovery(this) && 
            DiscoveryManager.getRunningCount(this) > 0
        ) {
            NegativeDismissReceiver.register(this)
            if (!DesktopModeHelper.hasExternalDisplay(this)) {
                DiscoveryNotifier.showNotification(this)
            } else {
                DesktopSettings.saveNotificationIds(this, arrayListOf(1000))
            }
            // True keeps the job running until onStopJob; false ends this run at once.
            return true
        } else {
            // A run that shows nothing only bumps the running count
            DiscoveryManager.incrementRunningCount(this)
            return false
        }
    }

    override fun onStopJob(params: JobParameters): Boolean {
        Logger.debug(tag, "onStopJob")

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (statusBarNotification in notificationManager.getActiveNotifications()) {
            if (statusBarNotification.getId() == 1000) {
                notificationManager.cancel(statusBarNotification.getId());
            }
        }

        NegativeDismissReceiver.unregister()
        return false
    }
}
