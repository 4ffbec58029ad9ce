/*
 * Exposes the vendor trusted-apps overlay window type as an Int for window layout parameters.
 */
package app.device

import motorola.core_services.window.MotoWindowManager

class WindowFlags {
    companion object {
        fun getWindowType(): Int {
            return MotoWindowManager.LayoutParams.getConstantInt_TYPE_MOTO_TRUSTED_APPS_OVERLAY()
        }
    }
}
