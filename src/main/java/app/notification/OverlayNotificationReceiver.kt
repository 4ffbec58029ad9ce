/*
 * Singleton receiver that cancels notification 102 when the not-now action arrives. Before
 * cancelling, it unregisters itself if registered. The registered flag keeps it from unregistering
 * twice.
 */
package app.notification

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.util.Logger

object OverlayNotificationReceiver : BroadcastReceiver() {
    private val logTag: String = this::class.java.simpleName

    private lateinit var mContext: Context
    private var registered = false

    val extraKey: String = "from_overlay_notification"

    /**
     * Unregistering goes through mContext, not the context argument. So mContext must be set
     * before registered becomes true, or the lateinit access throws.
     */
    private fun unregisterReceiver(context: Context) {
        Logger.debug(logTag, "unRegisterNotificationReceiver ")
        if (registered) {
            mContext.unregisterReceiver(this)
            registered = false
        }
    }

    fun dismissNotification(context: Context) {
        unregisterReceiver(context)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancel only while id 102 is still active; the check logs either outcome.
        if (NotificationChecker.isNotificationActive(notificationManager, 102)) {
            notificationManager.cancel(102)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.debug(logTag, "onReceive")
        if (context == null || intent?.action == null) {
            return
        }
        val action = intent.action
        Logger.debug(logTag, "Action:$action")
        if (action == "com.motorola.motoedgeassistant.perm.ACTION_NOT_NOW") {
            dismissNotification(context)
        }
    }
}
