/*
 * Reads side fingerprint sensor flags from system resources and builds the PromotionData that
 * presets the default shortcuts. buildPresetConfig picks a replace flag from its onboarding
 * arguments. It takes presets from PromotionManager on PRC devices, or from the fixed lists here
 * otherwise, and lets PromotionManager apply promotion changes last. It also shows a system-level
 * dialog asking the user to add missing shortcuts, whose lifetime is tied to a ScreenOffHandler.
 */
package app.torvalix

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import app.check.PromotionData
import app.check.PromotionManager
import app.contacts.ShortcutAction
import app.util.Logger
import app.desktop.ScreenOffHandler
import app.device.WindowFlags
import app.feature.DoubleTapSettings
import shortcut.ShortcutBundleProvider
import app.shortcuts.ui.ShortcutsActivity
import com.motorola.common.CommonUtils
import com.motorola.motofpstouch.R
import quicklaunch.PromotionPrefs
import quicklaunch.QuickLaunchPromotion

class TorvaLixConfig {
    companion object {
        private val TAG = TorvaLixConfig::class.java.simpleName

        /**
         * The first three lists are the general defaults; the later ones replace them on fold
         * devices or when isSupportedByOem holds.
         */
        private val composeShortcutMap = hashMapOf(
            "manifest_compose_shortcut" to "com.google.android.gm"
        )

        private val mainPackages = arrayListOf(
            "com.google.android.apps.maps",
            "com.google.android.youtube",
            "com.google.android.deskclock",
            "com.google.android.calculator"
        )

        private val screenShotActions =
            arrayListOf(ShortcutAction.ACTION_SCREEN_SHOT)

        private val defaultShortcutMap = hashMapOf(
            "manifest_compose_shortcut" to "com.google.android.gm"
        )

        private val basePackages = arrayListOf(
            "com.google.android.apps.maps",
            "com.google.android.youtube",
            "com.google.android.calculator"
        )

        /**
         * This is basePackages plus the desktop package, and it is used only on fold devices.
         */
        private val extendedPackages = arrayListOf(
            "com.google.android.apps.maps",
            "com.google.android.youtube",
            "com.google.android.calculator",
            "com.motorola.mobiledesktop"
        )

        private val readyForActions = arrayListOf(
            ShortcutAction.ACTION_READY_FOR,
            ShortcutAction.ACTION_SCREEN_SHOT
        )

        private val screenShotOnlyActions =
            arrayListOf(ShortcutAction.ACTION_SCREEN_SHOT)

        fun isTorvaLixDevice(): Boolean {
            val resources = Resources.getSystem()
            // getIdentifier returns 0 when the framework has no such resource, so devices without
            // it report false.
            val resId = resources.getIdentifier(
                "zz_moto_config_enable_side_fps",
                "bool",
                "android"
            )
            return if (resId > 0) {
                resources.getBoolean(resId)
            } else {
                false
            }
        }

        /**
         * Same lookup as isTorvaLixDevice, but a missing resource defaults to true.
         */
        fun isUpDownSupported(): Boolean {
            val resources = Resources.getSystem()
            val resId = resources.getIdentifier(
                "zz_moto_config_support_torvalix_updown",
                "bool",
                "android"
            )
            return if (resId > 0) {
                resources.getBoolean(resId)
            } else {
                true
            }
        }

        private fun isSupportedByOem(context: Context): Boolean {
            return CommonUtils.isReady4Available(context)
        }

        private fun shouldShowReplacePromotion(context: Context): Boolean {
            // Replace is offered only when the promotion is available, a replace is pending, the
            // config allows it and the tools actions exist; the && chain stops at the first false.
            return if (QuickLaunchPromotion.isPromotionAvailable(context)) {
                val isReplacePromotionPending = PromotionPrefs.isReplacePending(context)
                val isPromotionAppIsAvailable =
                    QuickLaunchPromotion.areToolsActionsAvailable(context)
                Logger.log(
                    TAG,
                    "isReplacePromotionPending:$isReplacePromotionPending isPromotionAppIsAvailable:$isPromotionAppIsAvailable"
                )
                isReplacePromotionPending &&
                    QuickLaunchPromotion.isReplaceEnabledInConfig(context) &&
                    isPromotionAppIsAvailable
            } else {
                false
            }
        }

        fun buildPresetConfig(
            context: Context,
            isOnboarding: Boolean,
            isReconfigure: Boolean
        ): PromotionData {
            val promotionData = PromotionData()
            // Trace: onboarding without reconfigure gives false, while any non-onboarding call or
            // any reconfigure gives true.
            promotionData.setReplaceEnabled(!isOnboarding || isReconfigure)

            // On PRC devices the presets come from PromotionManager, and the
            // replace-promotion check below is skipped.
            if (PromotionManager.isPrcDevice(context)) {
                Logger.log(TAG, "Loading carrier presets")
                PromotionManager.modifyPresets(context, promotionData)
            } else {
                // The general defaults are set first, and either branch below overwrites all three
                // fields.
                promotionData.setShortcutMap(composeShortcutMap)
                promotionData.setPackages(mainPackages)
                promotionData.setActions(screenShotActions)

                // The fold check wins over isSupportedByOem, so a fold device never gets
                // readyForActions.
                if (CommonUtils.isFoldDevice(context)) {
                    promotionData.setShortcutMap(defaultShortcutMap)
                    // Compared with mainPackages, this drops deskclock and adds mobiledesktop.
                    promotionData.setPackages(extendedPackages)
                    promotionData.setActions(screenShotOnlyActions)
                } else if (isSupportedByOem(context)) {
                    promotionData.setActions(readyForActions)
                    promotionData.setShortcutMap(defaultShortcutMap)
                    // basePackages is mainPackages without deskclock.
                    promotionData.setPackages(basePackages)
                }

                // When not onboarding, replaceEnabled is already true from the start. The lasting
                // effect here is clearing the pending flag, so later calls see no pending replace
                // until the flag is set again.
                if (shouldShowReplacePromotion(context) && !isOnboarding) {
                    promotionData.setReplaceEnabled(true)
                    PromotionPrefs.setReplacePending(context, false)
                }
            }

            // This runs in both branches, so promotion adjustments apply on top of either preset
            // source.
            PromotionManager.modifyPresetsForPromotions(context, promotionData)
            return promotionData
        }

        /**
         * The side FPS flow of a repeat enable: it hands the request to the feature helper and
         * stores nothing itself.
         */
        fun enableTorvaLix(context: Context) {
            AppFeatureHelper.enableFeature(context)
        }

        fun showMissingShortcutsDialog(context: Context) {
            // Enables double tap, closes the dialog, then opens ShortcutsActivity only if a
            // shortcut bundle is available.
            val listener = DialogInterface.OnClickListener { dialog, _ ->
                DoubleTapSettings.setDoubleTapEnabled(context, true)
                dialog.dismiss()
                val bundle = ShortcutBundleProvider.getBundle(context)
                if (bundle != null) {
                    Logger.log(TAG, "openShortCut")
                    val i = Intent(context, ShortcutsActivity::class.java)
                    i.putExtras(bundle)
                    context.startActivity(i)
                }
            }

            // The dialog is not cancelable, so back and outside touches do not close it by
            // default; the buttons and the key listener are the ways out.
            val alert = AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.welcome_shortcuts_missing_desc))
                .setTitle(context.getString(R.string.welcome_shortcuts_missing_title))
                .setCancelable(false)
                .setPositiveButton(
                    context.getString(R.string.welcome_shortcuts_missing_add),
                    listener
                )
                .setNegativeButton(
                    context.getString(R.string.welcome_shortcuts_missing_cancel_button)
                ) { dialog, _ -> dialog.dismiss() }
                .setOnKeyListener { dialog, keyCode, event ->
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK &&
                        event.action == android.view.KeyEvent.ACTION_UP &&
                        !event.isCanceled
                    ) {
                        // Because the dialog is not cancelable, back is handled here, and only a
                        // completed, uncanceled release of the back key dismisses it.
                        Logger.log(TAG, "Back pressed in alert dialog")
                        dialog.dismiss()
                    }
                    // Returning false leaves the key event unconsumed after the dismiss.
                    false
                }
                .create()

            // The type is set before show, because the window type takes effect when the window is
            // added.
            alert.window?.setType(WindowFlags.getWindowType())
            alert.setCanceledOnTouchOutside(false)
            var screenOffHandler: ScreenOffHandler? = null
            // The handler is started before the dialog shows and released in the dismiss listener,
            // so every way of dismissing (buttons, back key) runs cleanup.
            screenOffHandler = ScreenOffHandler(alert)
            screenOffHandler.start(context)
            alert.setOnDismissListener {
                screenOffHandler?.cleanup(context)
                // Nulling the reference after cleanup makes any later dismiss callback skip
                // cleanup.
                screenOffHandler = null
            }
            alert.show()
        }
    }
}
