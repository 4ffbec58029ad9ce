/*
 * Robolectric tests that follow features across services, jobs, broadcasts, displays and
 * activities: the discovery notification (job 8001, notification 1000), desktop mode on an
 * external display, presets applied on the first double-tap enable, and the quick-launch promotion
 * jobs 6001 and 6002 with notification 1003. Tests start the app with LaunchApp.bindService and
 * run job services by hand through jobParams, since nothing schedules them under Robolectric. Time
 * is simulated by pushing the stored timestamps back with weekPasses, and main-looper work is
 * drained with idle. Global settings "channel_id" and installed packages decide whether the
 * promotion applies, and LaunchApp.endProcess runs after each test.
 */
package core

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import app.checkin.CheckinKeys
import app.checkin.CheckinPrefs
import app.discovery.DiscoveryJobService
import app.discovery.DiscoveryNotifier
import app.edge.db.ShortcutRepository
import app.feature.DoubleTapSettings
import app.settings.DesktopSettings
import app.settings.SettingsNavActivity
import com.motorola.android.provider.MotorolaSettings
import app.start.LaunchApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import quicklaunch.QuickLaunchJobService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoreJoinTest {

    private val context = RuntimeEnvironment.getApplication()
    private val jobs = context.getSystemService(JobScheduler::class.java)
    private val nm = context.getSystemService(NotificationManager::class.java)

    @After
    fun release() = LaunchApp.endProcess(context)

    /**
     * Runs everything queued on the main looper, such as broadcast receivers, before the next
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Registers the package with the package manager and as enabled in launcher apps for the
     * current user.
     */
    private fun install(pkg: String) {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        shadowOf(context.getSystemService(android.content.pm.LauncherApps::class.java))
            .addEnabledPackage(android.os.Process.myUserHandle(), pkg)
    }

    /** System time doesn't move under Robolectric: the stored timestamps go back instead. */
    private fun weekPasses() {
        // Eight days is 691,200,000 ms, more than a week; an unset timestamp defaults to 0 and
        // becomes -691,200,000.
        val week = Duration.ofDays(8).toMillis()
        val prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().putLong("self_fdn_timestamp", prefs.getLong("self_fdn_timestamp", 0) - week).commit()
        val key = "last_experience_fdn_launch_timestamp"
        // The other features' last launch time sits in global settings, so it is moved back by the
        // same amount.
        MotorolaSettings.Global.putLong(context.contentResolver, key,
            MotorolaSettings.Global.getLong(context.contentResolver, key, 0) - week)
    }

    @Test
    fun discoveryIsScheduledShownDismissedUntilItStopsAndOpensSettings() {
        LaunchApp.bindService()
        // Binding schedules discovery as job 8001.
        assertNotNull(jobs.getPendingJob(8001))
        val job = Robolectric.buildService(DiscoveryJobService::class.java).create().get()
        // Before any time has passed the job returns false and shows nothing.
        assertFalse(job.onStartJob(jobParams(8001)))
        val labels = ArrayList<String>()
        var how: Intent? = null
        // Three rounds: a week passes, the job returns true and posts notification 1000, the
        // dismiss broadcast removes it, and the job stays pending only after rounds one and two.
        for (i in 1..3) {
            weekPasses()
            assertTrue(job.onStartJob(jobParams(8001)))
            val n = shadowOf(nm).getNotification(1000)
            labels.add(n.actions[0].title.toString())
            // On the third round the second action's intent is kept, to open settings afterwards.
            if (i == 3) how = shadowOf(n.actions[1].actionIntent).savedIntent
            // setPackage makes the dismiss broadcast explicit to this app.
            context.sendBroadcast(Intent("com.motorola.motoedgeassistant.discovery.ACTION_NEGATIVE_DISMISS").setPackage(context.packageName))
            idle()
            assertNull(shadowOf(nm).getNotification(1000))
            assertEquals(i < 3, jobs.getPendingJob(8001) != null)
        }
        val later = context.getString(com.motorola.motofpstouch.R.string.maybe_later)
        // The first action reads "maybe later" twice and "no thanks" on the last round, after
        // which discovery counts as completed.
        assertEquals(listOf(later, later, context.getString(com.motorola.motofpstouch.R.string.try_success_no_thanks)), labels)
        assertTrue(DoubleTapSettings.isFdnCompleted(context, false))
        // "How it works" opens settings, which counts the open with the shown count
        Robolectric.buildActivity(SettingsNavActivity::class.java, how).setup()
        // After the three shown notifications and this one settings open, FDN_SETTINGS_OPEN reads
        // 4.
        assertEquals(4, CheckinPrefs.getInt(context, CheckinKeys.FDN_SETTINGS_OPEN))
    }

    @Test
    fun discoveryWaitsWhileAnotherFeaturesNotificationIsRecentOrShowing() {
        LaunchApp.bindService()
        val job = Robolectric.buildService(DiscoveryJobService::class.java).create().get()
        assertFalse(job.onStartJob(jobParams(8001)))
        val cr = context.contentResolver
        // Another feature's notification launched one day ago keeps discovery from showing.
        MotorolaSettings.Global.putLong(cr, "last_experience_fdn_launch_timestamp",
            System.currentTimeMillis() - Duration.ofDays(1).toMillis())
        assertFalse(job.onStartJob(jobParams(8001)))
        // The launch time is now nine days back, yet an active flag of 1 still blocks; only with
        // the flag at 0 does the job return true and post notification 1000.
        weekPasses()
        MotorolaSettings.Global.putInt(cr, "has_active_experience_fdn", 1)
        assertFalse(job.onStartJob(jobParams(8001)))
        MotorolaSettings.Global.putInt(cr, "has_active_experience_fdn", 0)
        assertTrue(job.onStartJob(jobParams(8001)))
        assertNotNull(shadowOf(nm).getNotification(1000))
    }

    @Test
    fun externalDisplayStoresDesktopModeHidesDiscoveryAndClosesSettings() {
        // Reports support for activities on secondary displays, presumably needed for desktop mode
        // detection.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_ACTIVITIES_ON_SECONDARY_DISPLAYS, true)
        LaunchApp.bindService()
        // Opening settings finishes discovery; a notification shown after it is the one hidden.
        val settings = Robolectric.buildActivity(SettingsNavActivity::class.java).setup().get()
        DiscoveryNotifier.showNotification(context)

        // A second display switches desktop mode on, hides the discovery notification and finishes
        // the open settings activity; removing it brings desktop mode off and the notification
        // back.
        val display = ShadowDisplayManager.addDisplay("w1920dp-h1080dp")
        idle()
        assertTrue(DesktopSettings.isDesktopMode(context))
        assertNull(shadowOf(nm).getNotification(1000))
        assertTrue(settings.isFinishing)

        ShadowDisplayManager.removeDisplay(display)
        idle()
        assertFalse(DesktopSettings.isDesktopMode(context))
        assertNotNull(shadowOf(nm).getNotification(1000))
    }

    @Test
    fun firstEnableStoresOnceFlagAppliesPresetsAndDisableCancelsPromotionJobs() {
        // A "retail" channel_id in global settings, together with the installed packages, enables
        // the quick-launch presets.
        Settings.Global.putString(context.contentResolver, "channel_id", "retail")
        install("com.google.android.youtube")
        install("com.snapchat.android")
        LaunchApp.bindService()

        DoubleTapSettings.setDoubleTapEnabled(context, true)
        assertTrue(DoubleTapSettings.isDoubleTapEnabledOnce(context))
        // The repository is opened before it is read; only YouTube ends up as a shortcut although
        // Snapchat is installed too.
        ShortcutRepository.open(context)
        assertEquals(listOf("com.google.android.youtube"), ShortcutRepository.getAllShortcuts().map { it.packageName })
        // Enabling schedules job 6001 every two days, and disabling cancels both 6001 and 6002.
        assertEquals(Duration.ofDays(2).toMillis(), jobs.getPendingJob(6001)!!.intervalMillis)

        DoubleTapSettings.setDoubleTapEnabled(context, false)
        assertNull(jobs.getPendingJob(6001))
        assertNull(jobs.getPendingJob(6002))
    }

    @Test
    fun quickLaunchJobPostsItsNotificationWhoseTapOpensThePickerDialog() {
        Settings.Global.putString(context.contentResolver, "channel_id", "retail")
        install("com.snapchat.android")
        LaunchApp.bindService()
        DoubleTapSettings.setDoubleTapEnabled(context, true)
        val job = Robolectric.buildService(QuickLaunchJobService::class.java).create().get()
        job.onStartJob(jobParams(6001))
        job.onStartJob(jobParams(6001))
        var tries = 0
        // Polls about 50 times, 100 ms apart, roughly five seconds, for notification 1003; if it
        // never comes, the next line dereferences null and the test fails.
        while (shadowOf(nm).getNotification(1003) == null && tries++ < 50) Thread.sleep(100)
        val tap = shadowOf(shadowOf(nm).getNotification(1003).contentIntent).savedIntent
        // The tap intent carries from_ql_notification true, and job 6002 is pending once the
        // notification is posted.
        assertTrue(tap.getBooleanExtra("from_ql_notification", false))
        assertNotNull(jobs.getPendingJob(6002))

        // Starting the shortcuts activity from that tap intent must show a dialog.
        Robolectric.buildActivity(app.shortcuts.ui.ShortcutsActivity::class.java, tap).setup()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun quickLaunchJobWithoutACarrierPromotionFinishesWithoutANotification() {
        // No "retail" channel_id and no installed package here, so the job finishes without
        // notification 1003.
        LaunchApp.bindService()
        val job = Robolectric.buildService(QuickLaunchJobService::class.java).create().get()
        job.onStartJob(jobParams(6001))
        job.onStartJob(jobParams(6001))
        var tries = 0
        // Polls the shadow's finished flag the same way, for at most about five seconds.
        while (!shadowOf(job).getIsJobFinished() && tries++ < 50) Thread.sleep(100)
        assertTrue(shadowOf(job).getIsJobFinished())
        assertNull(shadowOf(nm).getNotification(1003))
    }
}
