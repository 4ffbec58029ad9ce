/*
 * Checks whether a notification with a given id is currently shown by this app. It scans the
 * active notifications linearly and logs the outcome.
 */
package app.notification

import android.app.NotificationManager
import android.service.notification.StatusBarNotification
import app.util.Logger

object NotificationChecker {
    private val logTag: String = this::class.java.simpleName

    fun isNotificationActive(notificationManager: NotificationManager, notificationId: Int): Boolean {
        for (notification: StatusBarNotification in notificationManager.activeNotifications) {
            // Only the id is compared, so a match under any tag counts.
            if (notification.id == notificationId) {
                Logger.info(logTag, "Notification already alive")
                return true
            }
        }
        Logger.info(logTag, "Notification not alive")
        return false
    }
}
