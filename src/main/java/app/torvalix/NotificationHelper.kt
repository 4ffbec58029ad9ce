/*
 * Hides the app's notification with id 1000 and later brings notifications back, using
 * DesktopSettings to remember which ids were removed. cancelNotifications has to run before
 * restoreNotifications, because restore reads the saved list and then clears it.
 */
package app.torvalix

import android.app.NotificationManager
import android.content.Context
import app.util.AppConfig
import app.util.Logger
import app.settings.DesktopSettings
import app.discovery.DiscoveryNotifier
import quicklaunch.QuickLaunchNotification

class NotificationHelper {
    companion object {
        val TAG: String = AppConfig.tag

        fun cancelNotifications(context: Context) {
            // The candidate list holds the single id 1000.
            val ids = arrayListOf(1000)
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val activeNotifications = notificationManager.activeNotifications
            val cancelledIds = ArrayList<Int>()

            // An id is cancelled and recorded only if it is currently showing, so the saved list
            // stays empty when nothing was active.
            ids.forEach { id ->
                activeNotifications.forEach { notification ->
                    if (id == notification.id && id == 1000) {
                        Logger.log(TAG, "Notification id:$id")
                        notificationManager.cancel(id)
                        cancelledIds.add(id)
                    }
                }
            }
            // The list is saved even when it is empty.
            DesktopSettings.saveNotificationIds(context, cancelledIds)
        }

        fun restoreNotifications(context: Context) {
            val ids = DesktopSettings.getNotificationIds(context)
            // The list is cleared before anything is re-shown, so a second restore call finds no
            // ids and shows nothing.
            DesktopSettings.clearNotificationIds(context)
            Logger.log(TAG, "Retrieve notification ID:$ids")

            if (ids.contains(1000)) {
                DiscoveryNotifier.showNotification(context)
            }
            if (ids.contains(QuickLaunchNotification.NOTIFICATION_ID)) {
                QuickLaunchNotification.show(context)
            }
        }
    }
}
