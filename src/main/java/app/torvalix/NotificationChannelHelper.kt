package app.torvalix

import android.content.Context
import com.motorola.motofpstouch.R
import quicklaunch.PromotionNotificationChannel

class NotificationChannelHelper {
    companion object {
        /**
         * Gives a label only for the discovery, promotion and gesture service channel ids; any
         * other id returns null.
         */
        fun getChannelName(context: Context, id: String): String? {
            return if (id == "com.motorola.motoedgeassistant.NOTIFIC_CHANNEL_ID_DISCOVERY") {
                context.getString(R.string.action_how_works)
            } else if (id == PromotionNotificationChannel.CHANNEL_ID) {
                context.getString(R.string.ql_channel_name)
            } else if (id == "MOTOFPSTOUCH") {
                context.getString(R.string.fg_service_channel_name)
            } else {
                null
            }
        }
    }
}
