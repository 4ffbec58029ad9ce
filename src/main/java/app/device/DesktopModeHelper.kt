package app.device

import android.content.Context
import android.util.Log
import android.view.Display
import app.util.AppConfig
import motorola.core_services.misc.MotoDesktopManager

class DesktopModeHelper {
    companion object {
        private val logTag: String = AppConfig.config.tagPrefix

        // Desktop feature detection is disabled; always reports unsupported.
        fun isDesktopModeSupported(context: Context): Boolean {
            return false
        }

        /**
         * Returns false when the vendor desktop class is missing at runtime, so devices without it
         * report no desktop mode instead of crashing.
         */
        fun isDesktopMode(display: Display): Boolean {
            return try {
                MotoDesktopManager.isDesktopMode(display)
            } catch (e: NoClassDefFoundError) {
                if (AppConfig.config.isDebug()) {
                    Log.d(logTag, "Desktop mode not supported")
                }
                false
            }
        }
    }
}
