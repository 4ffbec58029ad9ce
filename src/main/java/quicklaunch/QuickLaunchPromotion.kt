/*
 * Decides whether the carrier quick launch promotion applies and schedules its periodic jobs. The
 * promotion config is a JSON object keyed by carrier name or "any_carrier", whose arrays list
 * shortcuts. It is read once from an asset and then cached in PromotionPrefs, as are the carrier
 * and the carrier-support result. setupQuickLaunch is the entry point: it checks the build flag
 * and PromotionManager, then either ends the promotion when the shortcut is already set or
 * schedules the two-day or seven-day job. QuickLaunchJobService runs that job and calls back into
 * isQuickLaunchSet, areToolsActionsAvailable and scheduleJob.
 */
package quicklaunch

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherApps
import android.os.Process
import com.motorola.common.CommonUtils
import app.edge.db.EdgeShortcutInfo
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import app.util.Logger
import app.model.ShortcutType
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.check.PromotionManager
import app.contacts.EdgeShortcutStore
import app.contacts.ToolsRegistry
import com.motorola.motofpstouch.R

object QuickLaunchPromotion : KoinComponent {

    private val shortcutRepo: EdgeShortcutStore by inject()

    private val toolsRepo: ToolsRegistry by inject()

    /**
     * The carrier is read from CommonUtils only while none is cached; a null or non-String result
     * is not stored, so the lookup is tried again on the next call.
     */
    private fun getCarrier(context: Context): String? {
        var carrier: String? = PromotionPrefs.getPromotionCarrier(context)
        if (carrier == null) {
            val c = CommonUtils.getCarrier(context.contentResolver)
            if (c != null && c is String) {
                carrier = c
                PromotionPrefs.setPromotionCarrier(context, carrier)
            }
        }
        return carrier
    }

    /**
     * The asset is read one byte at a time into memory and the text is cached in preferences, so
     * once a copy is stored, later changes to the asset are not seen. An IOException while reading
     * returns null and caches nothing.
     */
    private fun loadPromotionJson(context: Context): String? {
        var json: String? = PromotionPrefs.getPromotionJson(context)
        if (json == null) {
            val input = context.assets.open("carrier_shortcut_config.json")
            val baos = ByteArrayOutputStream()
            try {
                var r: Int
                while ((input.read().also { r = it }) != -1) {
                    baos.write(r)
                }
                input.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
            json = baos.toString()
            PromotionPrefs.setPromotionJson(context, json)
        }
        Logger.logDebug(tag, json)
        return json
    }

    private fun parseShortcuts(context: Context, json: String?): ArrayList<EdgeShortcutInfo> {
        val infoList: ArrayList<EdgeShortcutInfo> = ArrayList()
        try {
            // Any exception, such as a missing array for the carrier or a missing field, is caught
            // below, and the entries parsed before it are still returned.
            val root = JSONObject(json)
            var carrier: String? = getCarrier(context)
            // An "any_carrier" key wins over the device carrier. Example: with keys
            // {"any_carrier", X} and carrier X, the any_carrier array is used.
            if (root.has(ANY_CARRIER)) {
                carrier = ANY_CARRIER
            }
            if (carrier != null) {
                val array = root.getJSONArray(carrier)
                for (i in 0 until array.length()) {
                    Logger.logDebug(tag, array[i].toString())
                    val obj = array[i] as JSONObject
                    val info = EdgeShortcutInfo()
                    info.type = obj.getInt("insert_edgeShortcutType")
                    // Entries with any other type value are still added, with only the type set.
                    when (info.type) {
                        ShortcutType.APP.ordinal -> {
                            info.shortcutId = obj.getString("insert_shortcutId")
                            info.packageName = obj.getString("insert_packageName")
                            info.userHandle = Process.myUserHandle().toString()
                            info.position = obj.getInt("position")
                        }

                        ShortcutType.TOOLS.ordinal -> {
                            info.shortcutId = obj.getString("insert_shortcutId")
                            info.userHandle = Process.myUserHandle().toString()
                            info.position = obj.getInt("position")
                        }
                    }

                    infoList.add(info)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return infoList
    }

    /**
     * This cancels at most one job: the two-day job if it is pending, else the seven-day job; with
     * neither pending it does nothing.
     */
    fun cancelPromotionJobs(context: Context) {
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val jobId: Int
        var msg: String
        if (CommonUtils.hasPendingJob(
                context,
                TWO_DAY_JOB_ID
            )
        ) {
            msg = "Cancel 2 day job"
            jobId = TWO_DAY_JOB_ID
        } else if (CommonUtils.hasPendingJob(
                context,
                SEVEN_DAY_JOB_ID
            )
        ) {
            msg = "Cancel 7 day job"
            jobId = SEVEN_DAY_JOB_ID
        } else {
            return
        }
        Logger.logInfo(tag, msg)
        jobScheduler.cancel(jobId)
    }

    /**
     * Cancels both promotion jobs, whichever of them is pending.
     */
    fun cancelPending(context: Context) {
        CommonUtils.cancelJob(context, TWO_DAY_JOB_ID)
        CommonUtils.cancelJob(context, SEVEN_DAY_JOB_ID)
    }

    val twoDayJobId: Int
        get() {
            return TWO_DAY_JOB_ID
        }

    val sevenDayJobId: Int
        get() {
            return SEVEN_DAY_JOB_ID
        }

    /**
     * The list is empty when the carrier has no promotion or the config can't be loaded or parsed.
     */
    fun getPromotionShortcuts(context: Context): ArrayList<EdgeShortcutInfo> {
        var infoList: ArrayList<EdgeShortcutInfo> = ArrayList()
        if (isPromotionAvailable(context)) {
            val json = loadPromotionJson(context)
            if (json != null) {
                infoList = parseShortcuts(context, json)
            }
        }
        return infoList
    }

    fun isQuickLaunchSet(context: Context): Boolean {
        val availableApps = shortcutRepo.getShortcuts(context)
        // Empty when the carrier has no promotion or the config can't be read
        val promotionInfo = getPromotionShortcuts(context).firstOrNull() ?: return false
        // Example: stored shortcuts [A] with the promotion's first shortcut id A gives true; [A,
        // B] or [B] gives false, even though A is among the first.
        if (availableApps.size == 1 &&
            promotionInfo.shortcutId != null &&
            availableApps[0].id == promotionInfo.shortcutId
        ) {
            Logger.logDebug(
                tag,
                "Already set snapchat as QL app"
            )
            return true
        }
        return false
    }

    /**
     * Every promotion shortcut must be usable: TOOLS entries are checked with ToolsRegistry, and
     * all others as packages enabled for the current user through LauncherApps. The first unusable
     * entry returns false, and an empty list also gives false.
     */
    fun areToolsActionsAvailable(context: Context): Boolean {
        val infoList = getPromotionShortcuts(context)
        if (infoList.size > 0) {
            var isEnabled = true
            for (info in infoList) {
                if (info.type?.equals(ShortcutType.TOOLS.ordinal) == true) {
                    isEnabled = toolsRepo.isToolEnabled(
                        context,
                        info.shortcutId
                    )
                    Logger.logDebug(
                        tag,
                        "Tools action with id ${info.shortcutId} " +
                            " availability = $isEnabled"
                    )
                } else {
                    val launcherApp = context.getSystemService(
                        Context.LAUNCHER_APPS_SERVICE
                    ) as LauncherApps
                    isEnabled = launcherApp.isPackageEnabled(
                        info.packageName,
                        Process.myUserHandle()
                    )
                    Logger.logInfo(
                        tag,
                        "Is ${info.packageName} is available:$isEnabled"
                    )
                }
                if (!isEnabled) {
                    return false
                }
            }
        }
        return infoList.size > 0
    }

    fun isPromotionAvailable(context: Context): Boolean {
        val prefRepo = PromotionPrefs
        val available: Boolean
        // The result is worked out once and stored, and after that the stored flag is returned
        // even if the carrier or config changes. A missing carrier or config is stored as false.
        if (!prefRepo.hasCarrierSupportFlag(context)) {
            val carrier = getCarrier(context)
            val json = loadPromotionJson(context)
            var promoAvailable = false
            if (carrier != null && json != null) {
                val root = JSONObject(json)
                // Example: carrier X with config keys {Y} gives false; adding the key
                // "any_carrier" gives true for any carrier.
                promoAvailable = root.has(carrier) || root.has(ANY_CARRIER)
            }
            available = promoAvailable
            prefRepo.setPromotionSupported(context, available)
        } else {
            available = prefRepo.isPromotionSupported(context)
        }
        Logger.logInfo(tag, "Is promotion available: $available")
        return available
    }

    fun isQuickLaunchEnabledInConfig(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.rdf_allow_quick_launch_promotion)
    }

    fun isReplaceEnabledInConfig(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.rdf_allow_replace_promotion)
    }

    fun scheduleJob(context: Context, jobId: Int, interval: Long) {
        val jobScheduler = context.getSystemService(
            Context.JOB_SCHEDULER_SERVICE
        ) as JobScheduler
        val jobComponent = ComponentName(
            context,
            QuickLaunchJobService::class.java
        )
        // With debug logging on, the two promotion jobs use 16 and 18 minute periods instead of
        // the given interval; other job IDs keep it.
        var promoInterval = interval
        if (Logger.isDebugEnabled()) {
            when (jobId) {
                TWO_DAY_JOB_ID -> {
                    promoInterval = TimeUnit.MINUTES.toMillis(16L)
                }

                SEVEN_DAY_JOB_ID -> {
                    promoInterval = TimeUnit.MINUTES.toMillis(18L)
                }
            }
        }
        // setPersisted keeps the job across device restarts.
        val jobInfo = JobInfo.Builder(
            jobId,
            jobComponent
        )
            .setPeriodic(promoInterval)
            .setPersisted(true)
            .build()

        // Scheduling is skipped when the pending list already holds an equal JobInfo; otherwise
        // schedule replaces any job with the same ID.
        val alreadyScheduled = jobScheduler
            .getAllPendingJobs().contains(jobInfo)
        if (!alreadyScheduled) {
            val isScheduled = jobScheduler.schedule(jobInfo)
            Logger.logDebug(
                tag,
                "Is scheduling job now: $isScheduled"
            )
        } else {
            Logger.logDebug(
                tag,
                "Is scheduling job now: Already"
            )
        }
    }

    fun setupQuickLaunch(context: Context) {
        Logger.logDebug(
            tag,
            "Setup quick launch if applicable"
        )

        // Nothing happens unless the resource flag allows the promotion, PromotionManager does not
        // block it and the pending flag is still set.
        if (isQuickLaunchEnabledInConfig(context) &&
            !PromotionManager.isQuickLaunchBlocked(context)
        ) {
            val promotionRepo = PromotionPrefs
            if (promotionRepo.isQuickLaunchPending(context)) {
                if (isQuickLaunchSet(context)) {
                    promotionRepo.setQuickLaunchPending(
                        context,
                        false
                    )
                } else if (areToolsActionsAvailable(context)) {
                    // Once the job service records the two-day phase as over, setup resumes with
                    // the seven-day job instead. Example: a fresh state gives job 6001 every 2
                    // days; after it fires with a notification, it becomes 6002 every 7 days.
                    var jobId = TWO_DAY_JOB_ID
                    var promotionInterval = TimeUnit.DAYS.toMillis(2)
                    if (promotionRepo.isTwoDayJobOver(context)) {
                        jobId = SEVEN_DAY_JOB_ID
                        promotionInterval = TimeUnit.DAYS.toMillis(7)
                    }
                    scheduleJob(context, jobId, promotionInterval)
                }
            }
        }
    }

    private val tag = QuickLaunchPromotion::class.java.simpleName
    /**
     * These job IDs reach QuickLaunchJobService through twoDayJobId and sevenDayJobId.
     */
    private val TWO_DAY_JOB_ID = 6001
    private val SEVEN_DAY_JOB_ID = 6002
    private val ANY_CARRIER = "any_carrier"
}
