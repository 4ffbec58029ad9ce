package app.contacts

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.Process
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.model.AppItem
import app.model.ShortcutItem

/**
 * Runtime permissions of the contact shortcuts and the availability of app shortcuts.
 */
class PermissionHelper {

    companion object {

        /** The request code the permission results are checked against. */
        const val PERMISSIONS_REQUEST_CODE = 1000

        private const val GOOGLE_PACKAGE_PREFIX = "com.google.android."

        fun hasContactsPermission(context: Context): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED

        fun hasCallPhonePermission(context: Context): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED

        fun requestContactsPermissionForActivity(activity: Activity) =
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.READ_CONTACTS), PERMISSIONS_REQUEST_CODE
            )

        fun requestContactsPermissionForFragment(fragment: Fragment) =
            fragment.requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), PERMISSIONS_REQUEST_CODE)

        fun requestCallPhonePermission(activity: Activity) =
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.CALL_PHONE), PERMISSIONS_REQUEST_CODE
            )

        /** True when the package is installed and enabled for this user. */
        fun isShortcutAvailable(context: Context, packageName: String): Boolean {
            val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
            return launcherApps.isPackageEnabled(packageName, Process.myUserHandle())
        }

        fun isAppShortcutAvailable(context: Context, shortcut: ShortcutItem): Boolean =
            shortcut is AppItem && isShortcutAvailable(context, shortcut.keyApp.packageName)

        /** An app shortcut of one of Google's apps, as the default presets hold. */
        fun isGoogleRelayShortcut(context: Context, shortcut: ShortcutItem): Boolean =
            shortcut is AppItem && shortcut.keyApp.packageName.startsWith(GOOGLE_PACKAGE_PREFIX)

        /**
         * Follows the stored feature flag: with contacts readable, the contact sync starts or stops
         * with the feature.
         */
        fun setEnabled(context: Context, enabled: Boolean) {
            if (hasContactsPermission(context)) {
                SwipeInController.init(context.applicationContext)
                if (!enabled) SwipeInController.stopService()
            }
        }
    }
}
