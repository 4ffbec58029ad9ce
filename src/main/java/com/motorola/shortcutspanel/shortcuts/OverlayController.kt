package com.motorola.shortcutspanel.shortcuts

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import app.edge.db.EdgeShortcutInfo
import app.contacts.ShortcutAction
import app.contacts.ToolsRegistry
import app.edge.db.ShortcutRepository
import app.model.AppShortcutKey
import app.model.ShortcutType
import app.settings.DesktopSettings
import app.util.AppConfig
import app.util.Logger
import com.android.internal.util.ScreenshotHelper
import com.motorola.common.CommonUtils
import com.motorola.motofpstouch.R
import com.motorola.shortcutspanel.shortcuts.permissions.EAPermissionHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The shortcuts panel: an overlay window listing the stored shortcuts in position order. Tapping
 * an entry starts it and closes the panel. It receives the results of the contact and call
 * permissions it asks for.
 */
class OverlayController(private val context: Context) : EAPermissionHelper.ResultCallback, KoinComponent {
    private val tools: ToolsRegistry by inject()
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var panelView: View? = null

    companion object {
        private val TAG = AppConfig.tag

        /**
         * The panel currently shown, or null.
         */
        var instance: OverlayController? = null
            private set

        fun dismiss() {
            instance?.remove()
        }
    }

    /**
     * Adds the panel window and marks it showing. Returns false when there is nothing to show.
     */
    fun show(): Boolean {
        // One panel at a time: a panel still on screen, whose service may have let it go, is
        // replaced by this one.
        instance?.removeView()
        ShortcutRepository.open(context)
        val shortcuts = ShortcutRepository.getAllShortcuts().sortedBy { it.position ?: 0 }
        Logger.debug(TAG, "Showing panel with ${shortcuts.size} shortcuts")
        val inflater = LayoutInflater.from(context)
        val panel = inflater.inflate(R.layout.shortcuts_panel, null) as ViewGroup
        shortcuts.forEach { info ->
            val item = inflater.inflate(R.layout.shortcuts_panel_item, panel, false) as TextView
            item.text = labelOf(info)
            item.setOnClickListener { onShortcutClicked(info) }
            panel.addView(item)
        }
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        windowManager.addView(panel, params)
        panelView = panel
        instance = this
        DesktopSettings.putBoolean(context, "is_panel_showing", true)
        return true
    }

    private fun removeView() {
        panelView?.let { windowManager.removeViewImmediate(it) }
        panelView = null
        ShortcutRepository.close()
    }

    private fun remove() {
        removeView()
        instance = null
        DesktopSettings.putBoolean(context, "is_panel_showing", false)
    }

    /**
     * The panel has no landscape layout, so it closes when the screen turns.
     */
    fun onConfigurationChanged(configuration: Configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dismiss()
        }
    }

    private fun labelOf(info: EdgeShortcutInfo): String = when (info.type) {
        ShortcutType.CONTACT.ordinal -> info.contactName ?: ""
        ShortcutType.TOOLS.ordinal ->
            tools.observeTools(context).value?.find { it.shortcutId == info.id }?.label ?: info.id ?: ""
        else -> {
            val pm = context.packageManager
            try {
                pm.getApplicationLabel(pm.getApplicationInfo(info.packageName ?: "", 0)).toString()
            } catch (e: Exception) {
                info.packageName ?: ""
            }
        }
    }

    private fun onShortcutClicked(info: EdgeShortcutInfo) {
        Logger.debug(TAG, "Shortcut clicked: ${info.id}")
        try {
            when (info.type) {
                ShortcutType.CONTACT.ordinal -> callContact(info.phoneNumber ?: "")
                ShortcutType.TOOLS.ordinal -> runTool(info.id)
                else -> startApp(info)
            }
        } catch (e: ActivityNotFoundException) {
            Logger.error(TAG, "Cannot start ${info.id}: $e")
        }
        dismiss()
    }

    /**
     * Ready For opens its desktop and Screenshot takes a picture of the screen; other tools have
     * nothing to run.
     */
    private fun runTool(id: String?) {
        when (id) {
            ShortcutAction.ACTION_READY_FOR -> startIntent(CommonUtils.createRdpIntent(context))
            ShortcutAction.ACTION_SCREEN_SHOT -> takeScreenshot()
            else -> Logger.debug(TAG, "No activity for tool $id")
        }
    }

    /**
     * Closes the panel first, so that it is not in the picture, then asks the system UI for a
     * screenshot of the whole screen.
     */
    private fun takeScreenshot() {
        dismiss()
        ScreenshotHelper(context).takeScreenshot(WindowManager.TAKE_SCREENSHOT_FULLSCREEN,
            Handler(Looper.getMainLooper())) { uri -> Logger.debug(TAG, "Screenshot saved: $uri") }
    }

    /**
     * An app shortcut ("package|id") starts through the launcher, an app through its launch
     * intent.
     */
    private fun startApp(info: EdgeShortcutInfo) {
        val packageName = info.packageName ?: return
        val id = info.id ?: packageName
        if (id.startsWith("$packageName|")) {
            val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
            launcherApps.startShortcut(packageName, AppShortcutKey.shortcutIdOf(id, packageName), null, null,
                Process.myUserHandle())
        } else {
            context.packageManager.getLaunchIntentForPackage(packageName)?.let { startIntent(it) }
        }
    }

    /**
     * Calls at once with the call permission; otherwise asks for the missing permissions first and
     * calls when they are granted (onResult).
     */
    private fun callContact(number: String) {
        val helper = EAPermissionHelper.instance
        if (helper.hasContactAndCallPermissions(context)) {
            call(number)
        } else if (helper.isReadContactsPermissionMissing(context)) {
            helper.requestContactLookup(context, number)
        } else {
            helper.requestCallPermission(context, number)
        }
    }

    private fun call(number: String) {
        startIntent(Intent(Intent.ACTION_CALL, Uri.parse("tel:$number")))
    }

    private fun startIntent(intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    override fun onResult(requestCode: Int, resultData: Bundle) {
        val granted = resultData.getStringArray("key_permission_name") ?: emptyArray()
        val number = EAPermissionHelper.instance.pendingNumber
        Logger.debug(TAG, "Permission result $requestCode: ${granted.joinToString()}")
        if (number != null && granted.contains(Manifest.permission.CALL_PHONE)) {
            call(number)
        }
    }
}
