/*
 * Builds a list of launchable apps for the current user, each followed by its manifest shortcuts,
 * publishes it through LiveData, and resolves icons for those entries. getAllItems starts a
 * background thread while the list is empty. That thread runs fetchInstalledApps under the
 * instance's monitor, rebuilds items, and then posts them to liveItems on the main looper. App
 * entries get an id of appTypePrefix plus the package name, and getIcon checks that prefix to
 * choose between the app icon and a shortcut lookup. isLoading lives in the companion, so every
 * instance shares it.
 */
package app.contacts

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Process
import androidx.lifecycle.MutableLiveData
import app.util.AppConfig
import app.util.Logger
import app.icon.IconProvider
import app.model.AppItem
import app.model.AppShortcutKey

class ShortcutCache {

    /**
     * Working list in which each app entry is followed by its shortcuts; it is cleared and
     * refilled only by fetchInstalledApps while the instance lock is held.
     */
    private val items: MutableList<AppItem> = ArrayList<AppItem>()

    /**
     * Set on the main thread after every fetch, including one cut short by interruption.
     */
    private val liveItems = MutableLiveData<List<AppItem>>()

    private var loadThread: Thread? = null

    /**
     * Queries the package's manifest shortcuts for the current user. Each item's first label is
     * the shortcut's short label and its second is app label plus short label, for example "Mail"
     * and "Compose" give "Mail - Compose".
     */
    private fun loadShortcuts(context: Context, ai: ApplicationInfo): MutableList<AppItem> {
        val apps: LauncherApps
        var infos: List<ShortcutInfo>?

        val shortcutQuery = LauncherApps.ShortcutQuery()

        val mainAppLabel: String = ai.loadLabel(context.packageManager).toString()

        val newItems: MutableList<AppItem> = ArrayList()

        apps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps

        // FLAG_MATCH_MANIFEST limits results to manifest-declared shortcuts, so dynamic and pinned
        // shortcuts are not listed.
        val flags = LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
        shortcutQuery.setQueryFlags(flags)
        shortcutQuery.setPackage(ai.packageName)

        try {
            infos = apps.getShortcuts(
                    shortcutQuery,
                    Process.myUserHandle())
            Logger.debug(logTag, "List of shortcuts for " + ai.packageName + " " + infos)
        } catch (ex: SecurityException) {
            Logger.error(logTag, "Security exception while getting shortcut info " + ex)

            // A denied query yields no shortcuts for this app instead of aborting the whole fetch.
            infos= emptyList<ShortcutInfo>()
        }

        // The safe call skips adding anything when getShortcuts returns null.
        infos?.forEach { shortcutInfo ->
            val key = AppShortcutKey.fromShortcutInfo(shortcutInfo)
            val shortName = shortcutInfo.shortLabel.toString()
            val combinedLabel = mainAppLabel + " - " + shortName
            val info  = AppItem(key, shortName, combinedLabel, null)
            newItems.add(info)
        }

        return newItems
    }

    /**
     * App-type keys go straight to the app icon. Other keys look up one shortcut whose id is
     * keyLabel, and fall back to the app icon when nothing matches or no drawable comes back.
     */
    fun getIcon(context: Context, key: AppShortcutKey) : Drawable {
        var drawable: Drawable?

        Logger.debug(logTag, " getDrawableForDeepShortcut " + key.packageName + " + id= " + key.keyLabel + " ")

        val packageName = key.packageName

        val keyid = key.id


        //If key id startswith appTypePrefix, then it is app type. Load and return app icon.
        if (keyid.startsWith(appTypePrefix)) {
            return loadAppIcon(context, packageName)
        }

        val shortcutQuery = LauncherApps.ShortcutQuery()

        val apps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps

        val flags = LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
        shortcutQuery.setQueryFlags(flags)
        shortcutQuery.setPackage(packageName)

        shortcutQuery.setShortcutIds(listOf(key.keyLabel))

        var infos:List<ShortcutInfo>?

        try {
            infos = apps.getShortcuts(
                      shortcutQuery,
                      Process.myUserHandle())
            Logger.debug(logTag, " getDrwableForKey shortcutinfo" + infos)
        } catch (ex: SecurityException) {
            Logger.error(logTag, "Security exception on getting shortcut info" + ex)
            infos= emptyList<ShortcutInfo>()
        }

        drawable = if (infos != null && infos.size > 0) {
            // Only the first match is used, since the query asked for a single id.
            val icon = apps.getShortcutIconDrawable(infos[0], 0)
            if (icon != null) IconProvider.processIcon(context, icon)
            else null
        } else null

        if (drawable == null) {
            Logger.debug(logTag, "Fetching shortcut icon failed .Return app icon")
            drawable = loadAppIcon(context, packageName)
        }

        return drawable
    }

    /**
     * For package "com.example.mail" the key id is appTypePrefix followed by "com.example.mail",
     * which getIcon later recognises. Both labels are the app label.
     */
    fun createAppItem(context: Context, ai: ApplicationInfo) : AppItem {
        val mainAppLabel: String = ai.loadLabel(context.packageManager).toString()

        val packageName = ai.packageName
        val keyid = appTypePrefix + packageName
        val key = AppShortcutKey(keyid, packageName, Process.myUserHandle().toString(), -1, false)
        return AppItem(key, mainAppLabel, mainAppLabel, null)
    }

    companion object {

        private val logTag = AppConfig.tag

        /**
         * Shared across instances and read by startFetch without taking the lock.
         */
        private var isLoading = false

        val appTypePrefix: String = "MOT_EA_APP_TYPE:"

        /**
         * There is no fallback here, so a failed package lookup or a null processed icon
         * propagates to the caller.
         */
        private fun loadAppIcon(context: Context, appName: String) : Drawable {
            val appInfo = context.packageManager.getApplicationInfo(appName, 0)
            val icon = appInfo.loadIcon(context.packageManager)
            return IconProvider.processIcon(context, icon)!!
        }

        private fun fetchInstalledApps(cache: ShortcutCache, context: Context) {
            // This is the same monitor that the @Synchronized getAllItems uses, so a call to it
            // waits until the fetch finishes.
            synchronized(cache) {
                isLoading = true
                Logger.debug(logTag, "populateCachedList enter")

                val currentThread = Thread.currentThread()
                val pm = context.getPackageManager()
                val installedTracker: MutableList<String> = ArrayList()


                val intent = Intent(Intent.ACTION_MAIN, null)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                val list = pm.queryIntentActivities(intent, 0)
                // Cleared first so each fetch rebuilds the list from scratch rather than
                // appending.
                cache.items.clear()

                try {
                    for (info in list) {
                        // Checked before each activity, and throwing jumps to finally so partial
                        // results still get posted.
                        if (currentThread.isInterrupted) {
                            // Interrupted while populating; stop and publish what was collected.
                            throw InterruptedException()
                        }
                        val pname: String = info.activityInfo.applicationInfo.packageName
                        Logger.debug(logTag, "All package :$pname")
                        // Keeps only the first launcher activity per package, so an app with two
                        // launcher activities appears once.
                        if (!installedTracker.contains(pname)) {
                            installedTracker.add(pname)
                        } else {
                            Logger.debug(logTag, "Duplicate launcher activity for package $pname")
                            continue
                        }
                        val appInfo = pm.getApplicationInfo(
                                pname, 0)
                        // Packages without a launch intent, and disabled apps, are skipped.
                        if (pm.getLaunchIntentForPackage(appInfo.packageName) != null) {
                            val state = appInfo.enabled
                            if (!state) {
                                continue
                            }

                            Logger.debug(logTag, "Installed package :" + appInfo.packageName)

                            val appItem = cache.createAppItem(
                                    context = context,
                                    ai = appInfo)

                            // When an equal item is already present, its shortcuts are not added a
                            // second time.
                            if (!cache.items.contains(appItem)) {
                                cache.items.add(appItem)

                                val shortcuts = cache.loadShortcuts(
                                        context = context,
                                        ai = appInfo)

                                shortcuts.forEach { key ->
                                    cache.items.add(key)
                                }
                            }
                        }
                    }
                }
                catch (ie: InterruptedException) {
                    Logger.debug(logTag, "Thread interrupted")
                }
                finally {
                    // LiveData's value setter must run on the main thread, hence the post. It also
                    // runs when any other exception leaves the loop, and that exception still
                    // propagates afterward.
                    Handler(Looper.getMainLooper()).post {
                        postResult(cache)
                    }

                    // Reset before the posted runnable necessarily runs, so a new fetch can start
                    // while the previous result is still pending.
                    isLoading = false
                }
            }
        }

        private fun postResult(cache: ShortcutCache) {
            // The published value is the items list itself, so a later clear in a new fetch
            // changes what observers hold.
            cache.liveItems.value = cache.items;
        }
    }

    private fun startFetch(context: Context) {
        // isLoading only turns true once the thread enters fetchInstalledApps.
        if (!isLoading) {
            loadThread = Thread {
                fetchInstalledApps(
                        cache = this,
                        context = context
                )
            }
            loadThread!!.start()
        } else Logger.error(logTag, "Fetch thread already running")
    }


    @Synchronized
    fun getAllItems(context: Context): MutableLiveData<List<AppItem>> {
        Logger.debug(logTag, " getAllItems enter ")

        // Fetches only while the list is empty; once filled, the same LiveData is returned without
        // reloading.
        if (items.size == 0) {
            startFetch(context)
        }
        return liveItems
    }
}
