/*
 * Adjusts shortcut presets and answers promotion questions from fixed tables keyed by device name
 * and carrier. modifyPresets hands package and action lists to PromotionData.
 * modifyPresetsForPromotions swaps package names in the preset list for promoted replacements.
 * isPromotedApp and isQuickLaunchBlocked match the current device against promotedApps and
 * promotionBlacklist, where "all" acts as a wildcard for product or carrier. The object keeps no
 * mutable state of its own, and its tables are fixed when it is initialised.
 */
package app.check

import android.content.Context
import app.contacts.ShortcutAction
import app.model.ShortcutType
import com.motorola.common.CommonUtils
import shortcut.AppUtils
import app.util.AppConfig
import app.util.Logger

object PromotionManager {

    private val TAG = AppConfig.tag

    private val ignoredPackages = arrayListOf(
        "com.motorola.cn.deskclock",
        "com.motorola.cn.calculator",
        "com.motorola.cn.notes",
        "com.autonavi.minimap", /* Amap*/
        "com.ss.android.ugc.aweme"
    )
    private val screenshotShortcuts = arrayListOf(
        ShortcutAction.ACTION_SCREEN_SHOT
    )

    private val calculatorNotesPackages = arrayListOf(
        "com.motorola.cn.calculator",
        "com.motorola.cn.notes",
        "com.autonavi.minimap", /* Amap*/
        "com.ss.android.ugc.aweme"
    )
    private val readyForShortcuts = arrayListOf(
        ShortcutAction.ACTION_READY_FOR,
        ShortcutAction.ACTION_SCREEN_SHOT
    )

    /**
     * Used instead of calculatorNotesPackages when the RDP launcher is installed; it holds the
     * same entries plus one more package.
     */
    private val desktopPackages = arrayListOf(
        "com.motorola.cn.calculator",
        "com.motorola.cn.notes",
        "com.autonavi.minimap", /* Amap*/
        "com.ss.android.ugc.aweme",
        "com.motorola.mobiledesktop"
    )
    private val screenshotOnlyShortcuts = arrayListOf(
        ShortcutAction.ACTION_SCREEN_SHOT
    )

    /**
     * Promoted app replacements per product and carrier
     */
    private val promotedApps = arrayListOf(
        PromotedApp(
            "hiphi", "vzw",
            "com.google.android.calculator", /* google calculator */
            "com.verizon.fivegcamera" /* 5G camera */
        ),
        PromotedApp(
            "milanf", "vzw",
            "com.google.android.calculator", /* google calculator */
            "com.verizon.fivegcamera" /* 5G camera */
        )
    )
    /**
     * Each pair is (carrier, product), the reverse of the (product, carrier) order of
     * PromotedApp's first two arguments.
     */
    private val promotionBlacklist: List<Pair<String, String>> =
        arrayListOf(Pair("vzw", "hiphi"), Pair("vzw", "milanf"))

    /**
     * This function will modify the shortcut object based on some promotion logic to be sent to QL
     * @param data
     */
    fun modifyPresets(context: Context, data: PromotionData) {

        // Devices for which isPrcDevice is false get no changes at all, not even the base ignore
        // lists below.
        if (!isPrcDevice(context)) {
            return
        }
        // block ignored apps
        data.ignorePackages(ignoredPackages)
        // ignore shortcut actions
        data.ignoreActions(screenshotShortcuts)

        // The two branches exclude each other: when the RDP launcher is installed, the ReadyFor
        // check is never made.
        if (CommonUtils.isRdpLauncherInstalled(context)) {
            data.ignorePackages(desktopPackages)
            data.ignoreActions(screenshotOnlyShortcuts)
        } else if (isReadyForAvailable(context)) {
            // calculator & notes
            data.ignorePackages(calculatorNotesPackages)
            // for readyFor
            data.ignoreActions(readyForShortcuts)
        }
    }

    /**
     * check if promotions to be shown
     */
    fun isPrcDevice(context: Context): Boolean {
        return CommonUtils.isPrcDevice()
    }

    fun isPromotedApp(context: Context, packageName: String): Boolean {
        val prod = CommonUtils.getDeviceName()
        // The as? cast yields null if getCarrier returns anything but a String; then only entries
        // whose carrier is "all" can match.
        val carrier = CommonUtils.getCarrier(context.contentResolver) as? String
        // Matching is on newPackage, the replacement: with carrier vzw on device milanf, the
        // fourth argument of that entry returns true while the third returns false.
        for (app in promotedApps) {
            // Product and carrier must each match the device or be "all", and newPackage must
            // equal packageName.
            if ((app.product == prod || app.product == "all") &&
                (app.carrier == carrier || app.carrier == "all") && app.newPackage == packageName
            ) {
                Logger.log(TAG, "$packageName is a promoted app")
                return true
            }
        }
        Logger.log(TAG, "$packageName is a NOT a promoted app")
        return false
    }

    fun isQuickLaunchBlocked(context: Context): Boolean {
        val prod = CommonUtils.getDeviceName()
        val carrier = CommonUtils.getCarrier(context.contentResolver) as? String
        var blocked = false
        // The loop does not stop at the first match, so every matching pair is logged, and the
        // result is true if any pair matched. Example: carrier vzw on device hiphi matches the
        // first pair.
        for (bl in promotionBlacklist) {
            Logger.log(TAG, "Promotion BL Carrier ${bl.first} , prod ${bl.second}")
            val blCar = bl.first
            val blProd = bl.second
            if ((blCar == carrier || blCar == "all") && (blProd == prod || blProd == "all")) {
                Logger.log(TAG, "QL promotion not allowed for ${bl.first} ${bl.second}")
                blocked = true
            }
        }
        return blocked
    }

    /**
     * Modify the ignore list and replace a app with promotion app for given package list
     */
    fun modifyPresetsForPromotions(context: Context, data: PromotionData) {
        Logger.log(TAG, "ModifyPresetsForPromotions ${data.getPresets()}")
        for (app in promotedApps) {
            when (app.origType) {
                ShortcutType.APP -> {
                    // A null package list skips only this entry; the loop goes on with the next
                    // promoted app.
                    val packages = data.getPackageList() ?: continue
                    val index = packages.indexOf(app.origPackage)
                    // Only the first occurrence is replaced, in place in the list returned by
                    // getPackageList: [a, orig, b] becomes [a, new, b]. isAvailable additionally
                    // requires the device to fit the entry and the replacement to be installed.
                    if (index != -1 && app.isAvailable(context)) {
                        packages[index] = app.newPackage
                        Logger.log(TAG, "Replacing ${app.origPackage} with ${app.newPackage}")
                        // Marks the presets as changed whenever at least one package was swapped.
                        AppUtils.setPresetsModified(context, true)
                    }
                }
                else -> Logger.log(TAG, "Not implemented for non App types")
            }
        }
    }

    private fun isReadyForAvailable(context: Context): Boolean {
        return CommonUtils.isReady4Available(context)
    }


    /**
     * origType and newType default to APP, the only type that modifyPresetsForPromotions and
     * isAvailable act on.
     */
    private class PromotedApp(
        val product: String, val carrier: String,
        val origPackage: String, val newPackage: String,
        val origType: ShortcutType = ShortcutType.APP, val newType: ShortcutType = ShortcutType.APP
    ) {
        fun getCarrierFromResolver(context: Context): String? =
            CommonUtils.getCarrier(context.contentResolver) as? String

        /**
         * Returns true only when product and carrier fit the device (or are "all"), newType is APP
         * and newPackage is installed; every other case falls through to false.
         */
        fun isAvailable(context: Context): Boolean {
            if ((product == CommonUtils.getDeviceName() || product == "all") &&
                (carrier == getCarrierFromResolver(context) || carrier == "all")
            ) {
                Logger.log(TAG, "Checking package availability for $product $carrier")
                when (newType) {
                    ShortcutType.APP -> return CommonUtils.isPackageInstalled(
                        context, newPackage
                    )
                    else -> {
                    }
                }
            }
            return false
        }
    }
}
