package app.torvalix

import android.content.Context
import app.util.AppConfig
import com.motorola.motofpstouch.R

class NotificationChannelHelper {
    companion object {
        init {
            AppConfig.load()
        }

        /**
         * Gives a label only for the discovery channel id; any other id returns null.
         */
        fun getDiscoveryActionLabel(context: Context, id: String): String? {
            val title = if (id == "com.motorola.motoedgeassistant.NOTIFIC_CHANNEL_ID_DISCOVERY") {
                context.getString(R.string.action_how_works)
            } else {
                null
            }
            return title
        }
    }
}
