package app.shortcuts

import android.content.Context
import android.content.pm.PackageManager
import app.check.PromotionData
import app.edge.db.EdgeShortcutInfo
import app.edge.db.ShortcutRepository
import app.model.ShortcutType
import app.util.AppConfig
import app.util.Logger
import com.motorola.shortcutspanel.shortcuts.OverlayController
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Keeps the stored shortcuts of the panel: the default ones from the presets when none are
 * stored, and the stale mark of apps no longer installed.
 */
class ShortcutsManager(private val context: Context) : KoinComponent {
    private val TAG = AppConfig.tag
    private val repository: ShortcutRepository by inject()
    private var presets: PromotionData? = null
    private var enabled = false

    /**
     * Keeps the device's presets for the defaults.
     */
    fun setup(presets: PromotionData) {
        this.presets = presets
    }

    fun enable() {
        Logger.debug(TAG, "Shortcuts enabled")
        enabled = true
        validateShortcuts()
    }

    fun disable() {
        Logger.debug(TAG, "Shortcuts disabled")
        enabled = false
        OverlayController.dismiss()
    }

    /**
     * With no stored shortcut, stores the installed preset apps and the preset tools, in order.
     */
    fun addDefaultsIfNoShortcuts(data: PromotionData?) {
        val defaults = data ?: presets ?: return
        if (repository.getAllShortcuts().isNotEmpty()) {
            return
        }
        val rows = ArrayList<EdgeShortcutInfo>()
        defaults.getPackageList()?.filter { isInstalled(it) }?.forEach { pkg ->
            rows.add(EdgeShortcutInfo().apply {
                id = pkg
                packageName = pkg
                type = ShortcutType.APP.ordinal
                user = android.os.Process.myUserHandle().toString()
                position = rows.size
                stale = false
            })
        }
        Logger.debug(TAG, "Adding ${rows.size} default shortcuts")
        rows.forEach { repository.insert(it) }
    }

    /**
     * Marks app shortcuts whose app is gone as stale, and clears the mark when it is back.
     */
    fun validateShortcuts() {
        repository.getAllShortcuts().filter { it.type == ShortcutType.APP.ordinal }.forEach { info ->
            val stale = !isInstalled(info.packageName ?: "")
            if (info.stale != stale) {
                info.stale = stale
                repository.update(info)
            }
        }
    }

    private fun isInstalled(packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
