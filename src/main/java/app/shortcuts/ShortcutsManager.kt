package app.shortcuts

import android.content.Context
import android.content.pm.PackageManager
import app.check.PromotionData
import app.contacts.ShortcutCache
import app.edge.db.EdgeShortcutInfo
import app.edge.db.ShortcutRepository
import app.model.ShortcutType
import app.util.AppConfig
import app.util.Logger
import com.motorola.shortcutspanel.shortcuts.OverlayController

/**
 * Keeps the stored shortcuts of the panel: the default ones from the presets when none are
 * stored, and the stale mark of apps no longer installed.
 */
class ShortcutsManager(private val context: Context) {
    private val TAG = AppConfig.tag
    private var presets: PromotionData? = null

    /**
     * Keeps the device's presets for the defaults.
     */
    fun setup(presets: PromotionData) {
        this.presets = presets
    }

    fun enable() {
        Logger.debug(TAG, "Shortcuts enabled")
        validateShortcuts()
    }

    fun disable() {
        Logger.debug(TAG, "Shortcuts disabled")
        OverlayController.dismiss()
    }

    /**
     * With no stored shortcut, stores the installed preset apps, in order, under the id the
     * picker gives an app.
     */
    fun addDefaultsIfNoShortcuts(data: PromotionData?) {
        val defaults = data ?: presets ?: return
        ShortcutRepository.open(context)
        if (ShortcutRepository.getAllShortcuts().isNotEmpty()) {
            ShortcutRepository.close()
            return
        }
        val rows = ArrayList<EdgeShortcutInfo>()
        defaults.getPackageList()?.filter { isInstalled(it) }?.forEach { pkg ->
            rows.add(EdgeShortcutInfo().apply {
                id = ShortcutCache.appTypePrefix + pkg
                packageName = pkg
                type = ShortcutType.APP.ordinal
                user = android.os.Process.myUserHandle().toString()
                position = rows.size
                stale = false
            })
        }
        Logger.debug(TAG, "Adding ${rows.size} default shortcuts")
        ShortcutRepository.save(rows)
        ShortcutRepository.close()
    }

    /**
     * Marks app shortcuts whose app is gone as stale.
     */
    fun validateShortcuts() {
        ShortcutRepository.open(context)
        ShortcutRepository.getAllShortcuts().filter { it.type == ShortcutType.APP.ordinal }.forEach { info ->
            if (!isInstalled(info.packageName ?: "")) {
                info.stale = true
                ShortcutRepository.update(info)
            }
        }
        ShortcutRepository.close()
    }

    private fun isInstalled(packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
