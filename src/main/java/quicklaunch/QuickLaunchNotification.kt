/*
 * Posts the quick launch promotion notification. show first stores the first promotion shortcut in
 * desktop settings for the picker's dialog. It then builds a tap intent for the shortcut picker
 * that carries the notification id, the pending-flag preference key and the id of whichever
 * promotion job is current. That intent goes into an immutable PendingIntent keyed by the
 * notification id, and the notification removes itself when tapped.
 */
package quicklaunch

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.shortcuts.ui.ShortcutsActivity
import app.settings.DesktopSettings
import app.util.Logger
import com.motorola.motofpstouch.R
import shortcut.ShortcutBundleProvider

/**
 * The quick launch promotion notification. Its tap opens the shortcut picker, which cancels this
 * notification and its job, clears the pending flag and offers the quick launch shortcut.
 */
object QuickLaunchNotification {

    const val NOTIFICATION_ID = 1003

    private val tag = QuickLaunchNotification::class.java.simpleName

    /**
     * Keeps the promoted shortcut where the picker's quick launch dialog reads it.
     */
    private fun savePromotedShortcut(context: Context) {
        // With no promotion shortcuts nothing is written, so the three keys keep whatever an
        // earlier call stored; a null type is stored as 0.
        val info = QuickLaunchPromotion.getPromotionShortcuts(context).firstOrNull() ?: return
        DesktopSettings.putString(context, "promotion_shortcut_id", info.shortcutId)
        DesktopSettings.putInt(context, "promotion_shortcut_type", info.type ?: 0)
        DesktopSettings.putString(context, "promotion_shortcut_package", info.packageName)
    }

    fun show(context: Context) {
        savePromotedShortcut(context)
        // Once the two-day job is over, the notification is tied to the seven-day job, so the
        // picker gets the id of the job it should cancel.
        val jobId = if (PromotionPrefs.isTwoDayJobOver(context)) {
            QuickLaunchPromotion.sevenDayJobId
        } else {
            QuickLaunchPromotion.twoDayJobId
        }
        val intent = Intent(context, ShortcutsActivity::class.java)
        ShortcutBundleProvider.getBundle(context)?.let { intent.putExtras(it) }
        intent.putExtra("from_ql_notification", true)
        intent.putExtra("ql_notification_id", NOTIFICATION_ID)
        intent.putExtra("ql_notification_pref", PromotionPrefs.QL_PROMOTION_PENDING)
        intent.putExtra("ql_notification_job_id", jobId)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // NOTIFICATION_ID as request code with FLAG_UPDATE_CURRENT makes each show refresh the
        // extras of the one existing PendingIntent rather than add another.
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification = Notification.Builder(context, PromotionNotificationChannel.CHANNEL_ID)
            .setContentTitle(context.getString(R.string.ql_notification_title))
            .setContentText(context.getString(R.string.ql_notification_desc))
            .setSmallIcon(R.mipmap.ic_noti_edge_touch)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        Logger.logInfo(tag, "Show quick launch notification for job $jobId")
        notificationManager.notify(NOTIFICATION_ID, notification)
    }
}
