package app.start

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import app.discovery.NegativeDismissReceiver
import app.shortcuts.ui.ListViewModelFactory
import com.motorola.motoedgeassistant.EAPersistantService
import com.motorola.motoedgeassistant.provider.appsettings.AppSettingsObserver
import com.motorola.motoedgeassistant.receiver.DesktopModeReceivers
import com.motorola.motoedgeassistant.receiver.PanelReceivers
import com.motorola.motoedgeassistant.receiver.ServiceReceivers
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a tap on its launcher icon does and prints what the screen shows:
 * `mvn -q -o test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun tapLauncherIcon() {
        println(screen(launch()).joinToString("\n", "--- screen ---\n", "\n--------------"))
    }

    @After
    fun release() = endProcess(RuntimeEnvironment.getApplication())

    companion object {
        /**
         * Binds the persistent service as the system does, then starts the launcher activity and
         * each activity of the app that the previous one starts.
         */
        fun launch(): Activity {
            val app = RuntimeEnvironment.getApplication()
            bindService()
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var activity: Activity? = null
            while (intent?.component?.packageName == app.packageName) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent!!.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, intent).setup().get()
                intent = shadowOf(app).nextStartedActivity
            }
            return activity!!
        }

        /** The application the persistent service was last bound in: the system binds it once. */
        private var boundIn: Application? = null

        /** The system binds the persistent service as the device starts, before any screen opens. */
        fun bindService() {
            val app = RuntimeEnvironment.getApplication()
            if (boundIn === app) return
            boundIn = app
            Robolectric.buildService(EAPersistantService::class.java).create().get().onBind(Intent())
        }

        /** Tests share one process: what the bound service registered is released as the process ends. */
        fun endProcess(context: Context) {
            PanelReceivers.unregister(context)
            ServiceReceivers.unregister(context)
            DesktopModeReceivers.unregister()
            AppSettingsObserver.unregister(context)
            ListViewModelFactory.getViewModelMap().clear()
            NegativeDismissReceiver.unregister()
        }

        /** The visible texts, switches and buttons of the activity's window, top to bottom. */
        fun screen(activity: Activity): List<String> {
            val lines = mutableListOf<String>()
            fun walk(view: View) {
                if (!view.isShown) return
                when (view) {
                    is CompoundButton -> lines += "[switch ${if (view.isChecked) "on" else "off"}] ${view.text}"
                    is Button -> lines += "[button${if (view.isEnabled) "" else ", disabled"}] ${view.text}"
                    is TextView -> if (view.text.isNotEmpty()) lines += view.text.toString()
                    is ViewGroup -> for (i in 0 until view.childCount) walk(view.getChildAt(i))
                }
            }
            walk(activity.window.decorView)
            return lines
        }
    }
}
