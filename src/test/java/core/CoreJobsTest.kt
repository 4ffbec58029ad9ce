/*
 * Robolectric tests of work the app sets up once its service is bound: the periodic check-in job
 * and the renaming of notification channels when the locale changes. The check-in test binds,
 * finds the single pending job for CheckinMainJobService, binds the persistent service again,
 * seeds counters, runs the job by hand and reads what CheckinGroup writes to the log. The channel
 * test stores a stale channel name, sends the locale broadcast and drains the main looper before
 * reading it back. Every test ends with LaunchApp.endProcess.
 */
package core

import android.app.job.JobScheduler
import app.start.LaunchApp
import com.motorola.motoedgeassistant.EAPersistantService
import org.junit.After
import org.junit.Assert.assertSame
import org.robolectric.RuntimeEnvironment
import app.checkin.CheckinKeys
import app.checkin.CheckinPrefs
import com.motorola.common.instrumentation.CheckinMainJobService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.motorola.motofpstouch.R
import quicklaunch.PromotionNotificationChannel

@RunWith(RobolectricTestRunner::class)
class CoreJobsTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * JUnit runs this after every test in the class, passed or failed.
     */
    @After
    fun release() = LaunchApp.endProcess(context)

    @Test
    fun checkinJobIsScheduledOnceAndSendsTheCountsKeepingTheStateKeys() {
        LaunchApp.bindService()
        val jobs = context.getSystemService(JobScheduler::class.java)
        val job = jobs.allPendingJobs.single { it.service.className == CheckinMainJobService::class.java.name }
        // assertSame checks that binding the persistent service leaves the already scheduled job
        // in place rather than replacing it.
        Robolectric.buildService(EAPersistantService::class.java).create().get().onBind(Intent())
        assertSame(job, jobs.getPendingJob(job.id))

        CheckinPrefs.increment(context, CheckinKeys.HOME_SETTINGS_OPEN)
        CheckinPrefs.increment(context, CheckinKeys.HOME_SETTINGS_OPEN)
        // HOME_SETTINGS_OPEN is counted twice, so the job should send 2; swipeKey is set to 1 to
        // see whether it survives the send.
        CheckinPrefs.putInt(context, CheckinKeys.swipeKey, 1)
        val service = Robolectric.buildService(CheckinMainJobService::class.java).create().get()

        // Runs the job with the pending job's own id and extras, built by jobParams.
        service.onStartJob(jobParams(job.id, job.extras))

        val sent = ShadowLog.getLogsForTag("CheckinGroup").single().msg
        // Exactly one log entry means one save; the message is the group name, a space and the
        // Hashtable text, where each entry appears as key=value.
        assertTrue(sent, sent.startsWith("MOT_FPS_TOUCH") && sent.contains("${CheckinKeys.HOME_SETTINGS_OPEN}=2"))
        // The sent counter is reset to 0, while swipeKey keeps its 1.
        assertEquals(0, CheckinPrefs.getInt(context, CheckinKeys.HOME_SETTINGS_OPEN))
        assertEquals(1, CheckinPrefs.getInt(context, CheckinKeys.swipeKey))
    }

    @Test
    fun localeChangeRenamesTheNotificationChannels() {
        PromotionNotificationChannel.create(context)
        val nm = context.getSystemService(NotificationManager::class.java)
        val channel = nm.getNotificationChannel(PromotionNotificationChannel.CHANNEL_ID)
        channel.name = "old locale"
        // Creating a channel with an existing id updates its stored name, leaving "old locale" in
        // place.
        nm.createNotificationChannel(channel)

        context.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        // Drains the main looper so the locale broadcast reaches its receiver before the name is
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(context.getString(R.string.ql_channel_name),
            nm.getNotificationChannel(PromotionNotificationChannel.CHANNEL_ID).name)
    }
}
