/*
 * Keeps app state in step with whether a desktop-mode display is attached. register stores the
 * application context and attaches a display listener. Display addition or removal runs
 * applyDesktopMode, which recomputes the shared desktopMode flag, stores it, and cancels or
 * restores notifications. It then notifies observers of the settings URI, enables or disables
 * settings alias components, and updates the settings suggestion state. hasExternalDisplay is
 * stateless and needs only the passed context. SettingsActivity uses it as well.
 */
package desktopmode

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.net.Uri
import app.device.DesktopModeHelper as DeviceDesktopModeHelper
import app.torvalix.AppFeatureHelper
import app.torvalix.NotificationHelper
import app.feature.DoubleTapSettings
import com.motorola.motofpstouch.R
import app.settings.DesktopSettings
import app.util.Logger
import settings.provider2.ShortcutRegistry

/**
 * Every private step reads mContext, which register assigns before the display listener can run.
 */
object DesktopModeHelper {
    private lateinit var mContext: Context
    private var desktopMode = false
    private val TAG = DesktopModeHelper::class.java.simpleName
    /**
     * The same listener instance is passed to both register and unregister, so unregister detaches
     * exactly what register attached.
     */
    private var displayListener: DisplayManager.DisplayListener? = null

    init {
        // Registered by register, when the service starts its receivers
        displayListener = object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {
                Logger.log(TAG, "onDisplayAdded")
                applyDesktopMode()
            }

            // Display changes are only logged. Desktop mode is recomputed only when a display is
            // added or removed.
            override fun onDisplayChanged(displayId: Int) {
                Logger.log(TAG, "onDisplayChanged:$displayId")
            }

            override fun onDisplayRemoved(displayId: Int) {
                Logger.log(TAG, "onDisplayRemoved:$displayId")
                applyDesktopMode()
            }
        }
    }

    private fun applyDesktopMode() {
        // desktopMode must be set first, because updateSettingsAliases and updateTransientActivity
        // read it instead of querying displays again.
        desktopMode = hasExternalDisplay(mContext)
        DesktopSettings.saveDesktopMode(mContext, desktopMode)
        if (desktopMode) {
            NotificationHelper.cancelNotifications(mContext)
        } else {
            NotificationHelper.restoreNotifications(mContext)
        }
        notifyContentObservers()
        updateSettingsAliases()
        updateTransientActivity()
    }

    private fun enableComponent(name: String) {
        mContext.run {
            // DONT_KILL_APP lets the component state change without stopping the running process.
            packageManager.setComponentEnabledSetting(
                ComponentName(this, name),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        }
    }

    private fun disableComponent(name: String) {
        mContext.run {
            packageManager.setComponentEnabledSetting(
                ComponentName(this, name),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        }
    }

    private fun buildUri(ctx: Context, key: String): Uri =
        Uri.parse("content://" + ctx.getString(R.string.shortcuts_provider_authority_settings))
            .buildUpon().appendPath(key).build()

    private fun updateTransientActivity() {
        mContext.let { c ->
            val name = ComponentName(c.packageName, "alias.TransientActivity")
            val currentState = c.packageManager.getComponentEnabledSetting(name)
            // Entering desktop mode with the alias enabled marks the feature as disabled by
            // desktop mode and disables the suggestion. Leaving desktop mode re-enables the
            // suggestion only if that mark is set and the alias is disabled.
            if (desktopMode) {
                if (currentState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    DoubleTapSettings.setDisabledByDesktopMode(c, true)
                    AppFeatureHelper.disableSettingsSuggestion(c)
                }
            } else {
                if (DoubleTapSettings.isDisabledByDesktopMode(c)) {
                    if (currentState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        AppFeatureHelper.enableSettingsSuggestion(c)
                    }
                }
            }
        }
    }

    private fun notifyContentObservers() {
        mContext.let { c ->
            val settingsUri: Uri = ShortcutRegistry.getKeyMapping(0)!!.let { km ->
                buildUri(c, km.getUriPrefix())
            }
            Logger.log(TAG, "Notifying content observers for $settingsUri")
            c.contentResolver.notifyChange(settingsUri, null)
        }
    }

    private fun updateSettingsAliases() {
        mContext.let { c ->
            val supported = DeviceDesktopModeHelper.isDesktopModeSupported(c)
            // The first alias is always toggled. The second is touched only on devices that
            // support desktop mode.
            if (!desktopMode) {
                enableComponent("com.motorola.motoedgeassistant.ui.SettingsActivityAlias")
                if (supported) {
                    enableComponent("com.motorola.motoedgeassistant.ui.SettingsActivityEdge")
                }
            } else {
                disableComponent("com.motorola.motoedgeassistant.ui.SettingsActivityAlias")
                if (supported) {
                    disableComponent("com.motorola.motoedgeassistant.ui.SettingsActivityEdge")
                }
            }
        }
    }

    fun register(context: Context) {
        // The application context is stored, so the singleton holds no activity after it ends.
        mContext = context.applicationContext
        val displayManager = mContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        displayManager.registerDisplayListener(displayListener, null)
        Logger.log(TAG, "Display listener registered")
    }

    /**
     * Requires an earlier register, since mContext is unset until then.
     */
    fun unregister() {
        val displayManager = mContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        displayManager.unregisterDisplayListener(displayListener)
        Logger.log(TAG, "Display listener unregistered")
    }

    fun isDesktopMode(context: Context): Boolean = hasExternalDisplay(context)

    fun hasExternalDisplay(context: Context): Boolean {
        val displayManager: DisplayManager =
            context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

        // Stops at the first display that the device helper reports as desktop mode. No such
        // display, including an empty list, gives false.
        return displayManager.displays.find { display ->
            Logger.debug(TAG, "Display:$display")
            DeviceDesktopModeHelper.isDesktopMode(display)
        } != null
    }
}
