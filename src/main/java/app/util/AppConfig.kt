package app.util

/**
 * The app's log tag. Callers read it under several names (tag, logTag, tagPrefix, tag(),
 * logTag(), load()); all give the same tag.
 */
object AppConfig {
    val tagPrefix = "MotoFpsTouch"

    val tag = tagPrefix

    val logTag = tagPrefix

    val instance get() = this

    val config get() = this

    fun tag(): String = tagPrefix

    fun logTag(): String = tagPrefix

    fun load(): String = tagPrefix

    fun isDebug(): Boolean = Logger.isDebugEnabled()
}

/** Tag of the try-out screens. */
const val TRY_OUT_TAG = "MotoFpsTouch"

/** Tag of the settings screens. */
const val SETTINGS_TAG = "MotoFpsTouch"
