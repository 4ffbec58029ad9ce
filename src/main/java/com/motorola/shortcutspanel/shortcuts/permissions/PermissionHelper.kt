package com.motorola.shortcutspanel.shortcuts.permissions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.util.AppConfig
import app.util.Logger

/**
 * The overlay permission the shortcuts panel needs.
 */
object PermissionHelper {
    private val TAG = AppConfig.tag

    /**
     * Opens the system screen where the user allows this app to draw over other apps.
     */
    fun requestOverlayPermission(context: Context) {
        Logger.debug(TAG, "Requesting overlay permission")
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + context.packageName))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
