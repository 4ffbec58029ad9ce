/*
 * Wraps two desktop-mode checks: a device-feature test, and a per-display query to the vendor
 * desktop manager, which may be missing at runtime.
 */
package app.device

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.view.Display
import app.util.AppConfig
import motorola.core_services.misc.MotoDesktopManager

class DesktopModeHelper {
    companion object {
        private val logTag: String = AppConfig.tag

        // A device runs the desktop where it can run activities on a secondary display.
        fun isDesktopModeSupported(context: Context): Boolean {
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_ACTIVITIES_ON_SECONDARY_DISPLAYS)
        }

        fun isDesktopMode(display: Display): Boolean {
            return try {
                MotoDesktopManager.isDesktopMode(display)
            } catch (e: NoClassDefFoundError) {
                if (AppConfig.isDebug()) {
                    Log.d(logTag, "Desktop mode not supported")
                }
                false
            }
        }
    }
}
