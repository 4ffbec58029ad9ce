/*
 * Forwards to OverlayNotificationReceiver: it exposes that receiver's extra key for the request
 * and dismisses its notification when the request reaches an activity.
 */
package com.motorola.shortcutspanel.shortcuts.permissions

import android.app.Activity
import app.notification.OverlayNotificationReceiver

/**
 * The overlay-permission request that arrives from the overlay notification.
 */
object OverlayPermissionHelper {
    @JvmField
    val instance = this

    fun getRequestOverlayPermissionKey(): String = OverlayNotificationReceiver.extraKey

    fun onOverlayPermissionRequest(activity: Activity) {
        OverlayNotificationReceiver.dismissNotification(activity)
    }
}
