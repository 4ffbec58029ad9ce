package shortcut

import android.content.Context
import app.common.AppConfig
import app.common.Logger

/**
 * Holds the application context.
 *
 */

object AppContextHolder {
    private var appContext: Context? = null
    private val TAG = AppConfig.getTag()

    /**
     * Callers must handle null: until the context is set, this logs a warning and returns null
     * instead of throwing.
     */
    fun getContext(): Context? {
        if (appContext == null) {
            Logger.w(TAG, "Returning null as app context not initialized yet.")
            return null
        }
        return appContext as Context
    }
}
