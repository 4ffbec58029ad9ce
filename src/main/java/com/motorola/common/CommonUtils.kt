package com.motorola.common

import android.app.Notification
import android.app.job.JobScheduler
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import app.device.ExperienceSettings
import app.device.SystemPropertyReader
import app.util.Logger
import motorola.core_services.app.MotoPermissionManagerWrap

class CommonUtils {
    companion object {
        val TAG: String = CommonUtils::class.java.simpleName

        /**
         * Verifies if an activity exists to launch RDP(ready4) features
         */
        fun isRdpLauncherInstalled(context: Context): Boolean {
            try {
                val rdpIntent =
                    context.packageManager.getLaunchIntentForPackage("com.motorola.mobiledesktop")
                if (rdpIntent != null) {
                    return true
                }
            } catch (e: Exception) {
                Logger.debug(TAG, "exception in getting RDP launcher intent")
            }
            return false
        }

        /**
         * Cancels the specified job if it is pending.
         * @param context Provided from the caller.
         * @param jobId Must be unique for your application.
         */
        fun cancelJob(context: Context, jobId: Int) {
            val jobScheduler =
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            if (hasPendingJob(context, jobId)) {
                Logger.info(TAG, "Cancel the job:$jobId")
                jobScheduler.cancel(jobId)
            }
        }

        /**
         * Returns the carrier from the experience settings, falling back to ro.carrier
         * @param cr for accessing system properties and cursor to database entry.
         *
         * @return carrier
         */
        fun getCarrier(cr: ContentResolver?): Any? {
            return ExperienceSettings.readChannelId(cr) ?: SystemPropertyReader.getProperty(
                "ro.carrier",
                null
            )
        }

        /**
         * returns the ro.product.device system property
         */
        fun getDeviceName(): String? {
            return SystemPropertyReader.getProperty(
                "ro.product.device",
                null
            )
        }

        /**
         * create intent for ready4 launcher
         */
        fun createRdpIntent(context: Context): Intent {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = "com.motorola.mobiledesktop.rdp_desktop"
            intent.`package` = "com.motorola.mobiledesktop"
            return intent
        }

        /**
         * Used to check if a pending job exists with the specified job ID.
         * @param context Provided from the caller.
         * @param jobId Must be unique for your application.
         */
        fun hasPendingJob(context: Context, jobId: Int): Boolean {
            val jobScheduler =
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            var hasJob = false
            val iterator = jobScheduler.allPendingJobs.iterator()
            while (true) {
                if (!iterator.hasNext()) {
                    break
                }
                if (iterator.next().id == jobId) {
                    hasJob = true
                    break
                }
            }
            return hasJob
        }

        /**
         * A foldable device reports a hinge angle sensor.
         */
        fun isFoldDevice(context: Context): Boolean {
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)
        }

        /**
         * Determine if a device has PRC config
         */
        fun isPrcDevice(): Boolean {
            return MotoPermissionManagerWrap.isPrcProduct()
        }

        /**
         * Determines whether the required package is available
         * @param context The context
         * @param packageName The required package name
         */
        fun isPackageInstalled(context: Context, packageName: String): Boolean {
            var found = true
            try {
                context.packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                found = false
                Logger.debug(TAG, "Package $packageName not found")
            }
            return found
        }

        /**
         *  Check if rdp is enabled.
         */
        fun isReady4Available(context: Context): Boolean {
            return try {
                context.packageManager.getPackageInfo(
                    "com.motorola.mobiledesktop",
                    0
                )
                if (createRdpIntent(context).resolveActivity(context.packageManager) != null) {
                    true
                } else {
                    Logger.info(TAG, "No activity to handle Ready4 action")
                    false
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.debug(TAG, "Ready for package not available in this device")
                false
            }
        }

        /**
         * Adds the substitute app name extra when the permission is granted
         */
        fun Notification.Builder.substituteNotificationName(
            context: Context,
            substName: String,
        ): Notification.Builder {
            var hasPermission =
                context.checkSelfPermission("android.permission.SUBSTITUTE_NOTIFICATION_APP_NAME") == PackageManager.PERMISSION_GRANTED
            if (hasPermission) {
                val extras = Bundle()
                extras.putString("android.substName", substName)
                addExtras(extras)
            }
            Logger.debug(
                TAG,
                "Substitute notific permission: $hasPermission"
            )
            return this
        }
    }
}
