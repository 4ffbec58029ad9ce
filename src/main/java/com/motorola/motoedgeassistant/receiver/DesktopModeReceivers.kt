package com.motorola.motoedgeassistant.receiver

import android.content.Context
import desktopmode.DesktopModeHelper

/**
 * Desktop mode for the services: the check, and the display listener of DesktopModeHelper while
 * the service is bound.
 */
object DesktopModeReceivers {
    private var registered = false

    fun isDesktopMode(context: Context): Boolean = DesktopModeHelper.hasExternalDisplay(context)

    fun register(context: Context) {
        DesktopModeHelper.register(context)
        registered = true
    }

    /**
     * The service unregisters even when it never registered; only a registered listener is
     * removed.
     */
    fun unregister() {
        if (registered) {
            DesktopModeHelper.unregister()
            registered = false
        }
    }
}
