package com.motorola.motoedgeassistant.receiver

import android.content.Context
import desktopmode.DesktopModeHelper

/**
 * Desktop mode for the services: the check, and the display listener of DesktopModeHelper
 * registered while the service is bound.
 */
object DesktopModeReceivers {
    fun isDesktopMode(context: Context): Boolean = DesktopModeHelper.hasExternalDisplay(context)

    fun register(context: Context) {
        DesktopModeHelper.register(context)
    }

    fun unregister() {
        DesktopModeHelper.unregister()
    }
}
