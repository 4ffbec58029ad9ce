/*
 * Renames the notification channels the app has already created after a locale change, so that
 * they show in the new language. The companion walks the channels returned by NotificationManager
 * and re-creates each one whose name the helper can supply.
 */
package com.motorola.motoedgeassistant

import android.app.NotificationManager
import android.content.Context
import app.torvalix.NotificationChannelHelper
import app.util.Logger

/**
 * Refreshes what the feature shows in the device's language.
 */
class FeatureUpdater {

    companion object Updater {

        private val tag = FeatureUpdater::class.java.simpleName

        /**
         * Renames the app's notification channels in the new locale.
         */
        fun onLocaleChanged(context: Context) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            for (channel in notificationManager.notificationChannels) {
                // A channel the helper returns null for keeps its current name.
                val name = NotificationChannelHelper.getChannelName(context, channel.id) ?: continue
                Logger.log(tag, "Rename channel ${channel.id}")
                channel.name = name
                notificationManager.createNotificationChannel(channel)
            }
        }
    }
}
