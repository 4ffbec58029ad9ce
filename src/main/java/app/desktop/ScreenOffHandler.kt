/*
 * Wraps a dialog in a receiver that closes it when a screen-off broadcast arrives. start registers
 * it and cleanup unregisters it; calling cleanup on a receiver that is not registered throws
 * IllegalArgumentException.
 */
package app.desktop

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Dismisses the dialog when the screen turns off.
 */
class ScreenOffHandler(private val dialog: AlertDialog) : BroadcastReceiver() {

    fun start(context: Context) {
        context.registerReceiver(this, IntentFilter(Intent.ACTION_SCREEN_OFF), Context.RECEIVER_EXPORTED)
    }

    fun cleanup(context: Context) {
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_SCREEN_OFF) {
            dialog.dismiss()
        }
    }
}
