/*
 * Static gateway to the double-tap feature's settings, most stored as booleans in DesktopSettings.
 * The double-tap, swipe and vibration states are also mirrored as 0/1 ints in CheckinPrefs.
 * setDoubleTapEnabled and updateDoubleTap hand enabling to the TorvaLix path only after the
 * feature has been enabled once on a compatible device. Every other case goes to
 * saveDoubleTapState, which writes the flag, updates the bundle, and starts or stops
 * ShortcutsService and the promotion work. syncSettings copies the stored state into
 * ShortcutBundleProvider, and many one-line members forward to the getters and setters above.
 */
package app.feature

import android.content.Context
import app.check.PromotionData
import app.checkin.CheckinPrefs
import app.discovery.DiscoveryManager
import quicklaunch.PromotionPrefs
import quicklaunch.QuickLaunchPromotion
import app.torvalix.AppFeatureHelper
import app.torvalix.ShortcutsService
import app.torvalix.TorvaLixConfig
import shortcut.ShortcutBundleProvider
import app.settings.DesktopSettings
import shortcut.AppUtils
import app.util.AppConfig
import app.util.Logger
import app.checkin.CheckinKeys

class DoubleTapSettings
{

    companion object {

        private val TAG = AppConfig.tag

        /**
         * Returns false when enabling is handed to the side FPS flow,
         * true when the state was saved directly.
         */
        fun setDoubleTapEnabled(context: Context, enabled: Boolean): Boolean {

            // Example: enabling on a compatible device after a first enablement goes to
            // TorvaLixConfig and returns false. The very first enable, any disable, or an
            // incompatible device saves directly and returns true.
            val useTorvaLixFlow = enabled && isTorvaLixCompatible(context) && isDoubleTapEnabledOnce(context)
            var setupCompleted = false
            if (useTorvaLixFlow) {

                TorvaLixConfig.enableTorvaLix(context)
            } else {

                saveDoubleTapState(context, enabled)
                setupCompleted = true
            }
            return setupCompleted
        }

        fun isDoubleTapEnabled(context : Context) : Boolean {
            val enabledStatus: Boolean =
                DesktopSettings.getBoolean(context,
                    "is_double_tap_enabled",
                    isDoubleTapDefault())
            Logger.log(TAG, "Enabled status:$enabledStatus")
            return enabledStatus
        }

        fun getDoubleTapLevel(context: Context) : Int {
            // Always 0; getEducationState forwards here.
            return 0
        }

        fun isFdnCompleted(context : Context, defaultValue : Boolean) : Boolean {

            // The caller supplies the default used when fdn_completed_r was never written.
            val fdnCompleted =
                DesktopSettings.getBoolean( context,
                    "fdn_completed_r", defaultValue)

            Logger.log(TAG, "fdnCompleted = $fdnCompleted")
            return fdnCompleted
        }

        fun isTutorialModeActive(context : Context) : Boolean {
            return DesktopSettings.getBoolean(context,
                    "is_tutorial_mode_active",
                    false)
        }

        fun isTorvaLixCompatible(context: Context) : Boolean {
            val isAppCompatible = AppFeatureHelper.hasRequiredFeatures(context)
            val isTorvaLixDevice = TorvaLixConfig.isTorvaLixDevice()
            Logger.log(TAG, "is Side FPS Device: $isTorvaLixDevice; IsAppCompatible:$isAppCompatible")
            // Both the device check and the app feature check must pass.
            return (isTorvaLixDevice && isAppCompatible)
        }


        fun isDoubleTapDefault() : Boolean {

            return false
        }

        private fun isSwipeDefault(): Boolean {

            return false
        }

        fun isSwipeEnabled(context : Context) : Boolean {

            val swipeEnabledStatus =
                DesktopSettings.getBoolean(context,
                    "is_swipe_enabled",
                    isSwipeDefault())
            Logger.log(TAG, "swipeEnabledStatus = $swipeEnabledStatus")
            return swipeEnabledStatus
        }

        fun isVibrationEnabled(context : Context) : Boolean {

            // Vibration defaults to on, unlike double tap and swipe, which default to off.
            val vibrationEnabledStatus =
                DesktopSettings.getBoolean(context,
                    "is_vibration_enabled", true)
            Logger.log(TAG, "vibrationEnabledStatus = $vibrationEnabledStatus")
            return vibrationEnabledStatus
        }
        fun isDisabledByDesktopMode(context: Context): Boolean {

            return DesktopSettings.getBoolean(
                context,
                "disabled_by_desktop_mode", false
            )
        }

        fun isDoubleTapEnabledOnce(context: Context): Boolean {


            return DesktopSettings.getBoolean(
                context,
                "double_tap_enabled_once", false
            )
        }

        fun isFirstLaunchTryout(context : Context) : Boolean {

            // Defaults to true, so the tryout hint stays on until false is written.
            return DesktopSettings.getBoolean(
                context,
                "first_launch_tryout_activity", true
            )
        }

        fun isTorvaLixDevice() : Boolean {
            return TorvaLixConfig.isTorvaLixDevice()
        }



        fun updateDoubleTap(context: Context, enable: Boolean)
        {

            // Same test as setDoubleTapEnabled, but the compatible path calls
            // AppFeatureHelper.enableFeature and nothing is returned.
            if (enable && isTorvaLixCompatible(context) && isDoubleTapEnabledOnce(context)) {
                AppFeatureHelper.enableFeature(context)
            } else {

                saveDoubleTapState(context,enable)
            }
        }

        fun setDisabledByDesktopMode(context: Context,
            disabledByDesktopMode : Boolean) {

            DesktopSettings.putBoolean(context,
                "disabled_by_desktop_mode", disabledByDesktopMode)
        }


        fun saveDoubleTapState(context: Context, enable: Boolean)
        {

            // The 0/1 mirror under doubleTapKey is written before the boolean in DesktopSettings.
            CheckinPrefs.putInt(context, CheckinKeys.doubleTapKey, if (enable) 1 else 0)

            DesktopSettings.putBoolean(context,
                "is_double_tap_enabled",
                enable)

            // The bundle provider is updated for either state before the service is started or
            // stopped.
            ShortcutBundleProvider.updateBundle(context, enable)
            if (!enable) {
                ShortcutsService.stop(context)


                // On disable, pending promotion work and its prefs are cleared only while a
                // promotion is available.
                if (QuickLaunchPromotion.isPromotionAvailable(context)) {

                    QuickLaunchPromotion.cancelPending(context)
                    QuickLaunchPromotion.cancelPromotionJobs(context)
                    PromotionPrefs.resetJobRunningCount(context)
                    PromotionPrefs.clear(context)
                }

            } else if (enable) {

                var presets : PromotionData? = null
                var firstEnablement = false
                // Only the first enablement builds presets and sets double_tap_enabled_once; later
                // enables start the service with false and null presets. Setting this flag is what
                // routes later enables on compatible devices through the TorvaLix path.
                if (!isDoubleTapEnabledOnce(context)) {
                    firstEnablement = true

                    presets = TorvaLixConfig.buildPresetConfig(context, false, false)

                    DesktopSettings.putBoolean(context,
                        "double_tap_enabled_once",
                        true)

                }
                ShortcutsService.start(context, firstEnablement, presets)

                if (QuickLaunchPromotion.isPromotionAvailable(context)) {
                    QuickLaunchPromotion.setupQuickLaunch(context)

                }
            }
            // Discovery is disabled after every save, whichever state was written.
            DiscoveryManager.disableDiscovery(context)
        }

        fun setFdnCompleted(context : Context, completed : Boolean) {


            DesktopSettings.putBoolean(context,
                "fdn_completed_r", true)
        }

        fun setFirstLaunchTryout(context : Context, value : Boolean) {

            DesktopSettings.putBoolean(context, "first_launch_tryout_activity", value)
        }

        fun disableTutorialMode(context : Context) {
            DesktopSettings.putBoolean(context,
                "is_tutorial_mode_active", false)
        }

        fun enableTutorialMode(context : Context) {
            DesktopSettings.putBoolean(context,
                "is_tutorial_mode_active", true)
        }

        fun resetState(context : Context) {
            // Only syncs the bundle provider from stored values; no stored setting is cleared.
            syncSettings(context)
        }

        fun setSwipeEnabled(context: Context, enable : Boolean) {

            // Swipe and vibration setters follow the same order: the 0/1 int in CheckinPrefs, then
            // the boolean in DesktopSettings.
            CheckinPrefs.putInt(context, CheckinKeys.swipeKey, if (enable) 1 else  0)

            DesktopSettings.putBoolean(context,
                "is_swipe_enabled", enable)
        }

        fun setVibrationEnabled(context: Context, enable : Boolean) {

            CheckinPrefs.putInt(context, CheckinKeys.vibrationKey, if (enable) 1 else 0)

            DesktopSettings.putBoolean(context,
                "is_vibration_enabled", enable)

        }
    
        /**
         * The overload without a context checks only the device, while the one with a context also
         * checks app features.
         */
        fun isDoubleTapSupported(): Boolean = isTorvaLixDevice()

        fun isDoubleTapSupported(context: Context): Boolean = isTorvaLixCompatible(context)

        fun isEnabled(context: Context): Boolean = isDoubleTapEnabled(context)

        fun isActive(context: Context): Boolean = isDoubleTapEnabled(context)

        fun isFeatureEnabled(context: Context): Boolean = isDoubleTapEnabled(context)

        /**
         * Calls saveDoubleTapState directly, so unlike setDoubleTapEnabled it never takes the
         * TorvaLix path.
         */
        fun setFeatureEnabled(context: Context, enable: Boolean) = saveDoubleTapState(context, enable)

        /**
         * Reads the same key as isDoubleTapEnabled, but with the caller's default instead of
         * false.
         */
        fun getDoubleTapStatus(context: Context, defaultValue: Boolean): Boolean =
            DesktopSettings.getBoolean(context, "is_double_tap_enabled", defaultValue)

        fun getEducationState(context: Context): Int = getDoubleTapLevel(context)

        fun isInTutorialMode(context: Context): Boolean = isTutorialModeActive(context)

        fun isDoubleTapHintEnabled(context: Context): Boolean = isFirstLaunchTryout(context)

        fun setDoubleTapHintEnabled(context: Context, value: Boolean) = setFirstLaunchTryout(context, value)

        fun isTutorialActionRecorded(context: Context): Boolean =
            DesktopSettings.getBoolean(context, "is_tutorial_action_recorded", false)

        fun setTutorialActionRecorded(context: Context) {
            DesktopSettings.putBoolean(context, "is_tutorial_action_recorded", true)
        }

        /**
         * Keeps is_feature_enabled, which the shortcut code reads, in step with the stored state,
         * and the shortcut configuration the picker opens with.
         */
        fun syncSettings(context: Context) {
            // isDoubleTapEnabled defaults to false, so a flag never written syncs as disabled.
            ShortcutBundleProvider.setFeatureEnabled(context, isDoubleTapEnabled(context))
            ShortcutBundleProvider.setShortcutConfig(context)
        }

        /**
         * init and resetState both come down to syncSettings.
         */
        fun init(context: Context) = syncSettings(context)

        /**
         * The feature is up while no external display runs the desktop.
         */
        fun isUp(context: Context): Boolean = !DesktopSettings.isDesktopMode(context)

        /**
         * Backup and restore both count as enabled until their keys are written.
         */
        fun isBackupEnabled(context: Context): Boolean =
            DesktopSettings.getBoolean(context, "is_backup_enabled", true)

        fun isRestoreEnabled(context: Context): Boolean =
            DesktopSettings.getBoolean(context, "is_restore_enabled", true)

        /**
         * Recommendations are shown only while the shortcut list is not empty.
         */
        fun isDisplayRecommendations(context: Context): Boolean = !AppUtils.isShortcutListEmpty(context)

        /**
         * longVersionCode exists from API 28 on.
         */
        fun getAppVersion(context: Context): Long =
            context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode

        /**
         * Gesture state is the swipe setting.
         */
        fun isGestureEnabled(context: Context): Boolean = isSwipeEnabled(context)
    }
}
