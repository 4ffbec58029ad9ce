/*
 * Registers the high-importance notification channel that the quick launch promotion notification
 * posts to, with a name taken from the channel helper for this channel id.
 */
package quicklaunch

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import app.torvalix.NotificationChannelHelper

/**
 * The channel of the quick launch promotion notification.
 */
object PromotionNotificationChannel {

    const val CHANNEL_ID = "com.motorola.motoedgeassistant.NOTIFIC_CHANNEL_ID_PROMOTION"

    fun create(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            NotificationChannelHelper.getChannelName(context, CHANNEL_ID),
            NotificationManager.IMPORTANCE_HIGH
        )
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists does not add a second one, so repeated calls
        // leave a single channel.
        notificationManager.createNotificationChannel(channel)
    }
}
