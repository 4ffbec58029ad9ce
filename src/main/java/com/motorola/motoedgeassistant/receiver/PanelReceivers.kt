/*
 * A single receiver object, registered on the application context so that its lifetime is not tied
 * to the caller. A flag guards register and unregister, so repeated calls neither register twice
 * nor unregister a receiver that is not registered. Any matching broadcast dismisses the panel,
 * whatever its action.
 */
package com.motorola.motoedgeassistant.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.util.AppConfig
import app.util.Logger
import com.motorola.shortcutspanel.shortcuts.OverlayController

/**
 * While the feature runs: closes the shortcuts panel when the screen turns off or the system
 * dialogs close (home, recents).
 */
object PanelReceivers : BroadcastReceiver() {
    private val TAG = AppConfig.tag
    /**
     * Needed because unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private var registered = false

    fun register(context: Context) {
        if (!registered) {
            val filter = IntentFilter(Intent.ACTION_SCREEN_OFF)
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            context.applicationContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED)
            registered = true
        }
    }

    fun unregister(context: Context) {
        if (registered) {
            context.applicationContext.unregisterReceiver(this)
            registered = false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        Logger.debug(TAG, "Panel receiver: ${intent.action}")
        OverlayController.dismiss()
    }
}
