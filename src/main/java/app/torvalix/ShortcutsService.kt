/*
 * Starts and stops EAPersistantService and keeps its shortcuts in order on each transition. On
 * start it can seed default shortcuts from preset data before validating them. On stop it resets
 * the discovery job and asks for defaults with no presets.
 */
package app.torvalix

import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.check.PromotionData
import app.discovery.DiscoveryManager
import app.shortcuts.ShortcutsManager
import com.motorola.motoedgeassistant.EAPersistantService

class ShortcutsService : ServiceBase() {
    companion object {
        private val persistantService: EAPersistantService.Companion = EAPersistantService.Companion

        /**
         * The manager of the bound EAPersistantService. Until a bind has set it up, the access
         * throws NullPointerException.
         */
        private val shortcutsManager: ShortcutsManager
            get() = EAPersistantService.getShortcutsManager()

        fun start(context: Context, apply: Boolean, presets: PromotionData?) {
            persistantService.start(context)
            // Defaults are added only when presets exist and apply is true, and always before
            // validation, so validateShortcuts runs on the list after seeding.
            if (presets != null && apply) {
                shortcutsManager.addDefaultsIfNoShortcuts(presets)
                shortcutsManager.validateShortcuts()
            } else {
                shortcutsManager.validateShortcuts()
            }
        }

        fun stop(context: Context) {
            persistantService.stop(context)
            DiscoveryManager.resetJob(context, false)
            // This runs with null presets after the service has been stopped and the discovery job
            // reset.
            shortcutsManager.addDefaultsIfNoShortcuts(null)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
