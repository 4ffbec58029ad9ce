package app.torvalix

import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.check.PromotionData
import app.util.AppConfig
import app.discovery.DiscoveryManager
import app.shortcuts.ShortcutsManager

class ShortcutsService : ServiceBase() {
    companion object {
        init {
            AppConfig.load()
        }

        /**
         * Must be assigned before applyShortcuts or resetShortcuts is called, or the access throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var shortcutsManager: ShortcutsManager

        /**
         * Defaults are added only when presets are given and apply is true; validation runs on
         * every call.
         */
        fun start(context: Context, apply: Boolean, presets: PromotionData?) {
            if (presets != null && apply) {
                shortcutsManager.addDefaultsIfNoShortcuts(presets)
                shortcutsManager.validateShortcuts()
            } else {
                shortcutsManager.validateShortcuts()
            }
        }

        fun stop(context: Context) {
            DiscoveryManager.resetJob(context, false)
            shortcutsManager.addDefaultsIfNoShortcuts(null)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
