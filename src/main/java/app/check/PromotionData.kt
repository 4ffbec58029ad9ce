package app.check

/**
 * The default shortcut presets for the device: the apps, the app shortcuts by compose key and the
 * tool actions (ShortcutAction ids), and whether they may replace the stored shortcuts.
 */
class PromotionData {

    private var replaceEnabled = false
    private var shortcutMap: HashMap<String, String> = HashMap()
    private var packages: ArrayList<String> = ArrayList()
    private var actions: ArrayList<String> = ArrayList()

    fun setReplaceEnabled(enabled: Boolean) {
        replaceEnabled = enabled
    }

    fun isReplaceEnabled(): Boolean = replaceEnabled

    fun setShortcutMap(map: HashMap<String, String>) {
        shortcutMap = HashMap(map)
    }

    fun getShortcutMap(): HashMap<String, String> = shortcutMap

    /**
     * The list is copied, so replacing a preset later leaves the caller's list untouched.
     */
    fun setPackages(list: ArrayList<String>) {
        packages = ArrayList(list)
    }

    fun ignorePackages(list: ArrayList<String>) = setPackages(list)

    fun getPackageList(): MutableList<String>? = packages

    fun setActions(list: ArrayList<String>) {
        actions = ArrayList(list)
    }

    fun ignoreActions(list: ArrayList<String>) = setActions(list)

    fun getActions(): ArrayList<String> = actions

    fun getPresets(): Any? = "packages=$packages actions=$actions shortcuts=$shortcutMap replace=$replaceEnabled"
}
