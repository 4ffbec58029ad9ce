package app.util

/**
 * The app's log tag.
 */
object AppConfig {
    val tag = "MotoFpsTouch"

    fun isDebug(): Boolean = Logger.isDebugEnabled()
}

/** Tag of the try-out screens. */
const val TRY_OUT_TAG = "MotoFpsTouch"

/** Tag of the settings screens. */
const val SETTINGS_TAG = "MotoFpsTouch"
