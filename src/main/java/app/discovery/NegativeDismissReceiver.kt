/*
 * Singleton receiver for the prompt's negative broadcast, registered at runtime while a prompt is
 * pending. Each dismissal raises the shown count and disables discovery on reaching the maximum.
 * finishDiscovery then stamps the time, marks the prompt inactive, unregisters, resets the job and
 * cancels notification 1000.
 */
package app.discovery

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.service.notification.StatusBarNotification
import app.device.ExperienceSettings
import app.util.Logger

object NegativeDismissReceiver : BroadcastReceiver() {
    private val tag : String = NegativeDismissReceiver::class.java.simpleName
    private val negativeDismissAction = "com.motorola.motoedgeassistant.discovery.ACTION_NEGATIVE_DISMISS"
    private val fromFdnExtraKey = "from_FDN_notification"
    private lateinit var appContext: Context
    /**
     * Guards unregister so that repeated calls do not unregister twice.
     */
    private var registered = false;


    fun getNegativeDismissAction() : String {
        return negativeDismissAction
    }

    fun getFromFdnExtraKey() : String {
        return fromFdnExtraKey
    }

    fun register(context: Context?) {
        if (context != null) {
            // Keeps the given context, which is the job service itself when called from
            // DiscoveryJobService, for the later unregister.
            appContext = context
            val filter = IntentFilter()
            filter.addAction(getNegativeDismissAction())
            appContext.registerReceiver(this, filter);
            registered = true
        }
    }

    fun unregister() {
        if (registered) {
            appContext.unregisterReceiver(this);
            registered = false
        }
    }


    fun finishDiscovery(context: Context, reschedule: Boolean) {
        // Restarts the count-dependent wait in isSelfFdnPermitted from now.
        DiscoveryManager.saveSelfFdnTimestamp(context, System.currentTimeMillis())
        DiscoveryManager.saveShownState(context, ExperienceSettings.inactiveValue)
        unregister()
        DiscoveryManager.resetJob(context, reschedule)
        val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val sbnList: Array<StatusBarNotification?> = notificationManager.getActiveNotifications()
        for (statusBarNotification in sbnList) {
            if (statusBarNotification!!.getId() == 1000) {
                notificationManager.cancel(statusBarNotification!!.getId());
            }
        }
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.info(tag, "onReceive")

        // A null intent or action ends handling here.
        var action = intent?.action ?: return ;

        Logger.info(tag, "Action:" + action)
        if (action == getNegativeDismissAction()) {
            if (context != null) {
                // The check below uses equality, so only the dismissal that makes the count
                // exactly 4 disables discovery.
                val currCount = DiscoveryManager.incrementShownCount(context);
                var reschedule = true
                if (currCount == DiscoveryManager.getMaxShowCount()) {
                    // disableDiscovery already cancels the job; finishDiscovery then runs resetJob
                    // again with reschedule false.
                    DiscoveryManager.disableDiscovery(context)
                    reschedule = false
                }

                finishDiscovery(context, reschedule);
            }
        }
    }
}
