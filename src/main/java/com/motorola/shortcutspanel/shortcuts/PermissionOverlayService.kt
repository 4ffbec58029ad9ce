/*
 * Shows a small overlay window explaining that a permission was denied, with a button that opens
 * this app's system settings page. A start intent carrying the denied permission name starts the
 * expiry timer and, on the first such start only, inflates and adds the overlay view. The service
 * stops when the button is pressed or the timer runs out, and onDestroy then removes the view. The
 * overlayShown flag ties these steps together: it limits the view to one add and tells onDestroy
 * whether there is a view to remove.
 */
package com.motorola.shortcutspanel.shortcuts

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import app.util.Logger
import com.motorola.motofpstouch.R
import shortcut.AppUtils
import com.motorola.shortcutspanel.shortcuts.permissions.PermissionHelper

@TargetApi(Build.VERSION_CODES.M)
class PermissionOverlayService : Service() {

    /**
     * Set only inside showPermissionOverlay, so code must check overlayShown before touching this
     * or mView.
     */
    lateinit var windowManager: WindowManager
    lateinit var mView: View

    private val TAG = PermissionOverlayService::class.java.simpleName

    companion object {
        /**
         * The accessors below all return this same key, which onStartCommand reads the denied
         * permission name from.
         */
        val EXTRA_PERMISSION = "extra_permission"
        val EXTRA_PERMISSION_KEY get() = EXTRA_PERMISSION
        fun getPermissionNameKey() = EXTRA_PERMISSION
        fun getPermissionExtraKey() = EXTRA_PERMISSION
    }

    /**
     * Never reset, so later starts do not re-add the view or update its text.
     */
    private var overlayShown = false

    // Stops the service if the overlay was not acted on in time
    val expiryTimer = object: CountDownTimer(6000,500) {
        override fun onFinish() {
            Logger.log(TAG, "Time expired. Self stop")
            stopSelf()
        }
        override fun onTick(millisUntilFinished: Long) {
        }
    }

    /**
     * NEW_TASK is needed because startActivity is called from a Service context, not an Activity.
     */
    private fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.parse("package:" + context.getPackageName())
        context.startActivity(intent)
    }

    @SuppressLint("InflateParams")
    fun showPermissionOverlay(context: Context, denied: String) {
        Logger.log(TAG, "startPermissionOverlay for $denied")

        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mView = inflater.inflate(R.layout.shortcut_overlay_view, null)

        val permText = mView.findViewById<TextView>(R.id.permission_message)

        val resId = AppUtils.getResIdFeature(context)

        // Only these two permissions set the message, and any other value leaves the layout's
        // default text; each format string receives the string from AppUtils.getResIdFeature.
        when(denied) {
            (Manifest.permission.CALL_PHONE ) -> {
                val format = context.resources.getString(R.string.sp_permission_deny_phone)
                val text = String.format(format, context.resources.getString(resId))
                permText.text = text
            }

            (Manifest.permission.READ_CONTACTS) -> {
                val format = context.resources.getString(R.string.sp_permission_deny_contacts)
                val text = String.format(format, context.resources.getString(resId))
                permText.text = text
            }
        }

        // Cancelling the timer keeps onFinish from calling stopSelf a second time; stopSelf leads
        // to onDestroy, which removes this view.
        mView.findViewById<Button>(R.id.permission_button).setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View?) {
                        openAppSettings(context)
                        expiryTimer.cancel()
                        stopSelf()
                    }
                })

        val type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY

        // getDimension returns pixels as a float, truncated here to whole pixels.
        val width = context.resources.getDimension(R.dimen.permission_layout_width).toInt()
        val height: Int = context.resources.getDimension(R.dimen.permission_layout_height).toInt()

        // The window never takes key focus, and touches outside its bounds pass to the windows
        // behind it.
        val params = WindowManager.LayoutParams( width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT)

        params.gravity = Gravity.BOTTOM or Gravity.CENTER
        mView.layoutParams = params

        windowManager.addView(mView, params)

    }

    /**
     * Binding is not supported; the service only works through start intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        Logger.log(TAG, "onCreate")
        super.onCreate()
    }

    override fun onDestroy() {
        Logger.log(TAG, "onDestroy")
        // Without this check, reading the unassigned lateinit mView would throw when no overlay
        // was ever shown.
        if (overlayShown) {
            windowManager.removeViewImmediate(mView)
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Without the draw-over-apps permission the overlay cannot be added, so the permission is
        // requested instead and the service is not recreated after being killed.
        if (!Settings.canDrawOverlays(this)) {
            PermissionHelper.requestOverlayPermission(this)
            return Service.START_NOT_STICKY
        }

        val denied = intent?.getStringExtra(EXTRA_PERMISSION)

        // A null intent or a missing extra shows nothing and leaves the timer unstarted.
        if (denied != null) {
            expiryTimer.start()
            if (!overlayShown) {
                overlayShown = true
                showPermissionOverlay(this, denied)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
