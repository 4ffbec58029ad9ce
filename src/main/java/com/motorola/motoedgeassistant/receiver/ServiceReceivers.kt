/*
 * A singleton receiver on the application context, guarded by a flag: register adds the package
 * broadcasts once, and unregister removes them only if they were added. onReceive asks the
 * shortcuts manager of EAPersistantService to validate the stored shortcuts, so entries for
 * removed or changed apps can be checked. When no manager is available, the ?. call skips the
 * check.
 */
package com.motorola.motoedgeassistant.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.util.AppConfig
import app.util.Logger
import com.motorola.motoedgeassistant.EAPersistantService

/**
 * While the service is bound: an app installed, changed or removed makes the shortcuts manager
 * check the stored shortcuts again.
 */
object ServiceReceivers : BroadcastReceiver() {
    private val TAG = AppConfig.tag
    private var registered = false

    fun register(context: Context) {
        if (!registered) {
            val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            // Package broadcasts carry a package: data URI, so without this scheme the filter
            // would match none of them.
            filter.addDataScheme("package")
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
        Logger.debug(TAG, "Package change: ${intent.action} ${intent.data}")
        EAPersistantService.getShortcutsManager()?.validateShortcuts()
    }
}
