/*
 * Builds and posts the discovery prompt as notification 1000 on a high-importance channel, then
 * marks it active through DiscoveryManager.saveShownState. The negative action and the delete
 * intent both fire the same broadcast to NegativeDismissReceiver. The accept action and a tap on
 * the notification open SettingsNavActivity with the from-FDN extra set. The negative label
 * depends on how many times the prompt has already been dismissed.
 */
package app.discovery

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.Icon
import app.device.ExperienceSettings
import app.feature.TutorialResources
import app.settings.SettingsNavActivity
import app.torvalix.NotificationChannelHelper
import com.motorola.common.CommonUtils
import com.motorola.motofpstouch.R

class DiscoveryNotifier {
    companion object {
        private fun createActivityIntent(context: Context, activityIntent: Intent, requestCode: Int) : PendingIntent {
            // CLEAR_TASK together with NEW_TASK opens the settings screen as a fresh task,
            // clearing any earlier one.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK);
            // Limits the intent to this app's own package.
            activityIntent.setPackage(context.getPackageName());
    
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code
            // before creating this one; request codes 1 and 2 keep the broadcast and activity
            // intents apart.
            return PendingIntent.getActivity(context,
                    requestCode,
                    activityIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
            );
        }

        private fun createNotificationChannel(context: Context, channelId: String) { 
            var name: String? = null
            var importance : Int = NotificationManager.IMPORTANCE_DEFAULT

            // Only the discovery channel gets a name and high importance; any other ID keeps a
            // null name and default importance.
            if (channelId.equals("com.motorola.motoedgeassistant.NOTIFIC_CHANNEL_ID_DISCOVERY")) {
                name = NotificationChannelHelper.getChannelName(context, "com.motorola.motoedgeassistant.NOTIFIC_CHANNEL_ID_DISCOVERY")
                importance = NotificationManager.IMPORTANCE_HIGH
            }

            val channel = NotificationChannel(channelId, name, importance)
            val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Called on each show; for an existing channel ID the platform keeps the channel and
            // the user's settings rather than recreating it.
            notificationManager.createNotificationChannel(channel)
        }


        private fun createBroadcastIntent(context: Context, action: String, requestCode: Int) : PendingIntent{
            var broadcastIntent: Intent = Intent(action)
    
            broadcastIntent.setPackage(context.getPackageName());
    
            return PendingIntent.getBroadcast(context,
                    requestCode, 
                    broadcastIntent, 
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
            );
        }

        private fun createBigPictureStyle(context: Context) : Notification.Style {
            var style = Notification.BigPictureStyle()
            style.bigPicture(BitmapFactory.decodeResource(context.resources, R.drawable.ic_feature_notification_assist))
            return style
        }


        fun showNotification(c: Context) {
            createNotificationChannel(c, "com.motorola.motoedgeassistant.NOTIFIC_CHANNEL_ID_DISCOVERY")

            var negativeDismissIntent = createBroadcastIntent(c, NegativeDismissReceiver.getNegativeDismissAction(), 1)
            var openSettingsIntent = Intent(c, SettingsNavActivity::class.java);
            openSettingsIntent.putExtra(NegativeDismissReceiver.getFromFdnExtraKey(), true);
            var openSettingsPendingIntent = createActivityIntent(c, openSettingsIntent, 2);



            // Shown counts 1 and 2 are below 4 - 1 and get the maybe-later label. At count 3 the
            // prompt offers no-thanks, because that dismissal raises the count to 4 and disables
            // discovery.
            val negativeLabelRes = if (DiscoveryManager.getShownCount(c) < DiscoveryManager.getMaxShowCount() - 1) R.string.maybe_later else R.string.try_success_no_thanks

            var negativeAction = Notification.Action.Builder(Icon.createWithResource(c, R.drawable.ic_notnow_aod),
                    c.getString(negativeLabelRes),
                    negativeDismissIntent)
                    .build();

            var acceptAction = Notification.Action.Builder(Icon.createWithResource(c, R.drawable.ic_action_done),
                    c.getString(R.string.action_how_works),
                    openSettingsPendingIntent)
                    .build();

            var builder = Notification.Builder(c, "com.motorola.motoedgeassistant.NOTIFIC_CHANNEL_ID_DISCOVERY")
                    .setContentTitle(c.getString(R.string.action_title))
                    .setContentText(c.getString(TutorialResources.getFdnNotifyDesc()))
                    .setColor(c.getResources().getColor(R.color.colorPrimary, null))
                    .setSmallIcon(R.mipmap.ic_noti_edge_touch)
                    .setContentIntent(openSettingsPendingIntent)
                    .setDeleteIntent(negativeDismissIntent)
                    .setStyle(createBigPictureStyle(c))
                    .addAction(negativeAction)
                    .addAction(acceptAction)
                    .setAutoCancel(true);

            // Replaces builder with whatever CommonUtils' substituteNotificationName returns for
            // the app's notification header string.
            builder = with(CommonUtils) { builder.substituteNotificationName(
                    c,
                    c.getResources().getString(R.string.moto_notification_header)
            ) };

            var notificationManager = c.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
            builder.setAutoCancel(true);

            // ID 1000 is the one that DiscoveryJobService.onStopJob and
            // NegativeDismissReceiver.finishDiscovery cancel.
            notificationManager.notify(1000, builder.build());
            // The active state makes shouldShowDiscovery false until finishDiscovery writes the
            // inactive value.
            DiscoveryManager.saveShownState(c, ExperienceSettings.activeValue)
        }
    }
}
