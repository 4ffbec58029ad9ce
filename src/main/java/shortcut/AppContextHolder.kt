package shortcut

import android.content.Context
import app.util.AppConfig
import app.util.Logger

/**
 * Holds the application context.
 *
 */

object AppContextHolder {
    private var appContext: Context? = null
    private val TAG = AppConfig.tag

    /**
     * The same context as getContext(), for callers that read it as a property.
     */
    val context: Context?
        @JvmName("context")
        get() = getContext()

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Callers must handle null: until the context is set, this logs a warning and returns null
     * instead of throwing.
     */
    fun getContext(): Context? {
        if (appContext == null) {
            Logger.warn(TAG, "Returning null as app context not initialized yet.")
            return null
        }
        return appContext as Context
    }
}
