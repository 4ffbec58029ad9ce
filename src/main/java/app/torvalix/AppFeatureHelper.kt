/*
 * Decides whether the app can and should be shown, and drives a settings suggestion by enabling or
 * disabling this package's "alias.TransientActivity" component. hasRequiredFeatures reads the
 * manifest's required features through PackageManager and checks each one against the device.
 * refreshFeatureState combines discovery completion with shouldHideApp to choose between enabling
 * and disabling, while enableFeature and onSettingsLaunched each force one side. Both toggles read
 * the component's current state first, so a repeat call with the same target writes nothing once
 * the state matches.
 */
package app.torvalix

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import app.util.Logger
import app.discovery.DiscoveryManager
import app.feature.DoubleTapSettings
import app.settings.SettingsNavActivity
import com.motorola.motofpstouch.R
import desktopmode.DesktopModeHelper

class AppFeatureHelper {
    companion object {
        val tag = AppFeatureHelper::class.java.simpleName

        /**
         * GET_CONFIGURATIONS is the flag that fills reqFeatures; a missing package is logged and
         * yields null instead of throwing.
         */
        private fun getRequiredFeatures(context: Context, packageName: String): Array<FeatureInfo>? {
            try {
                return context.packageManager?.getPackageInfo(
                    packageName,
                    PackageManager.GET_CONFIGURATIONS
                )?.reqFeatures
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e(
                    tag,
                    "Unable to fetch required features for $packageName due to package not found error"
                )
            }
            return null
        }

        /**
         * Returns true if all the required features for the app to function are available on the
         * device.
         */
        fun hasRequiredFeatures(appContext: Context): Boolean {
            val packageName = appContext.packageName
            val features = getRequiredFeatures(appContext, packageName)
            Log.d(tag, "Required features: ${features.contentToString()}")
            // A null array, from a failed lookup or a manifest with no uses-feature entries, falls
            // through to true.
            features?.let {
                val packageManager = appContext.packageManager
                for (feature in it) {
                    val flags = feature.flags
                    // Only entries flagged as required are checked, so an optional feature the
                    // device lacks does not count. For example, a required "a" that is present
                    // plus an optional "b" that is absent gives true.
                    if (flags and FeatureInfo.FLAG_REQUIRED != 0) {
                        val featureName = feature.name
                        // A FeatureInfo without a name describes an OpenGL ES version requirement,
                        // not a named feature, so it cannot be passed to hasSystemFeature and is
                        // skipped.
                        if (TextUtils.isEmpty(featureName)) {
                            continue
                        }
                        if (!packageManager.hasSystemFeature(featureName)) {
                            Log.e(tag, "Required feature $featureName is not available")
                            // The first missing required feature ends the scan with false.
                            return false
                        }
                    }
                }
            }
            return true
        }

        fun shouldHideApp(context: Context): Boolean {
            // An attached external display hides the app at runtime, whatever the resource flag
            // says.
            return DesktopModeHelper.hasExternalDisplay(context)
                    || context.resources.getBoolean(R.bool.config_moto_hide_app)
        }

        fun shouldHideSwipeGesture(context: Context): Boolean {
            // The gesture is hidden either by the resource flag or when double tap is not
            // supported.
            return context.resources.getBoolean(R.bool.config_hide_swipe)
                    || !DoubleTapSettings.isDoubleTapSupported()
        }

        fun checkFeature(context: Context): Boolean = shouldHideApp(context)

        fun prepare(context: Context) = refreshFeatureState(context)

        /**
         * The settings suggestion invites the user to the feature until discovery is completed,
         * and never while the app is hidden.
         */
        fun refreshFeatureState(context: Context) {
            // Once discovery is done, or while the app is hidden, the suggestion is turned off;
            // otherwise it is turned on.
            if (DiscoveryManager.isFdnCompleted(context) || shouldHideApp(context)) {
                disableSettingsSuggestion(context)
            } else {
                enableSettingsSuggestion(context)
            }
        }

        /**
         * A repeat enable on a side FPS device goes through the settings suggestion, which leads
         * the user back to the feature's settings.
         */
        fun enableFeature(context: Context) = enableSettingsSuggestion(context)

        /**
         * Opened from the settings suggestion: the suggestion has done its job.
         */
        fun onSettingsLaunched(context: Context) = disableSettingsSuggestion(context)

        fun openDoubleTapSettings(context: Context) {
            val i = Intent(context, SettingsNavActivity::class.java)
            // The context may not be an Activity, and starting an activity from such a context
            // needs FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            i.putExtra("enable_double_tap", true)
            context.startActivity(i)
        }

        fun disableSettingsSuggestion(context: Context) {
            val componentName =
                ComponentName(context.packageName, "alias.TransientActivity")
            val pm = context.packageManager
            // DEFAULT counts as enabled here, so a component that was never toggled is explicitly
            // disabled on the first call.
            if (pm.getComponentEnabledSetting(componentName) ==
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || pm.getComponentEnabledSetting(componentName) ==
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
            ) {
                Logger.log(tag, "Disable settings suggestion")
                // DONT_KILL_APP keeps the running process alive while the component state changes.
                pm.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            }
        }

        fun enableSettingsSuggestion(context: Context) {
            val componentName =
                ComponentName(context.packageName, "alias.TransientActivity")
            val pm = context.packageManager
            // DEFAULT also counts as disabled here, so from the untouched state either toggle
            // writes; after that, a repeat call with the same target does nothing.
            if (pm.getComponentEnabledSetting(componentName) ==
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || pm.getComponentEnabledSetting(componentName) ==
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
            ) {
                Logger.log(tag, "Enable settings suggestion")
                pm.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
                )
            }
        }
    }
}
