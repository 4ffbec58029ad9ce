package core

import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.os.PersistableBundle
import android.provider.Settings
import app.checkin.CheckinKeys
import app.checkin.CheckinPrefs
import app.discovery.DiscoveryJobService
import app.discovery.DiscoveryNotifier
import app.edge.db.ShortcutRepository
import app.feature.DoubleTapSettings
import app.settings.DesktopSettings
import app.settings.SettingsNavActivity
import com.motorola.motoedgeassistant.EAPersistantService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowSystemClock
import quicklaunch.QuickLaunchJobService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoreJoinTest {

    private val context = RuntimeEnvironment.getApplication()
    private val jobs = context.getSystemService(JobScheduler::class.java)
    private val nm = context.getSystemService(NotificationManager::class.java)

    private fun jobParams(jobId: Int): JobParameters {
        val ctor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        ctor.isAccessible = true
        val args = ctor.parameterTypes.map {
            when (it) {
                Int::class.javaPrimitiveType -> jobId
                Boolean::class.javaPrimitiveType -> false
                Long::class.javaPrimitiveType -> 0L
                PersistableBundle::class.java -> PersistableBundle()
                else -> null
            }
        }
        return ctor.newInstance(*args.toTypedArray()) as JobParameters
    }

    /** The system binds the persistent service, which sets up the manager, discovery and receivers. */
    private fun bindService() {
        Robolectric.buildService(EAPersistantService::class.java).create().get().onBind(Intent())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun install(pkg: String) {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        shadowOf(context.getSystemService(android.content.pm.LauncherApps::class.java))
            .addEnabledPackage(android.os.Process.myUserHandle(), pkg)
    }



    @Test
    fun firstEnableStoresOnceFlagAppliesPresetsAndDisableCancelsPromotionJobs() {
        Settings.Global.putString(context.contentResolver, "channel_id", "retail")
        install("com.google.android.youtube")
        install("com.snapchat.android")
        bindService()

        DoubleTapSettings.setDoubleTapEnabled(context, true)
        assertTrue(DoubleTapSettings.isDoubleTapEnabledOnce(context))
        ShortcutRepository.open(context)
        assertEquals(listOf("com.google.android.youtube"), ShortcutRepository.getAllShortcuts().map { it.packageName })
        assertNotNull(jobs.getPendingJob(6001))

        DoubleTapSettings.setDoubleTapEnabled(context, false)
        assertNull(jobs.getPendingJob(6001))
        assertNull(jobs.getPendingJob(6002))
    }

    @Test
    fun quickLaunchJobPostsItsNotificationWhoseTapOpensThePickerDialog() {
        Settings.Global.putString(context.contentResolver, "channel_id", "retail")
        install("com.snapchat.android")
        bindService()
        DoubleTapSettings.setDoubleTapEnabled(context, true)
        val job = Robolectric.buildService(QuickLaunchJobService::class.java).create().get()
        job.onStartJob(jobParams(6001))
        job.onStartJob(jobParams(6001))
        var tries = 0
        while (shadowOf(nm).getNotification(1003) == null && tries++ < 50) Thread.sleep(100)
        val tap = shadowOf(shadowOf(nm).getNotification(1003).contentIntent).savedIntent
        assertTrue(tap.getBooleanExtra("from_ql_notification", false))
        assertNotNull(jobs.getPendingJob(6002))

        Robolectric.buildActivity(app.shortcuts.ui.ShortcutsActivity::class.java, tap).setup()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        assertTrue(dialog.isShowing)
    }
}
