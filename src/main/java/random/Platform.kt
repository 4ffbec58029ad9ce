package random

import app.util.exception.PlatformFinder
import java.io.Serializable

/**
 * Source of random ints; the companion delegates to the platform default.
 *
 */

abstract class Platform {
    abstract fun nextInt(): Int

    companion object : Platform(), Serializable {
        /**
         * Resolved once, when the companion is first initialised, and reused for every call.
         */
        private val platform: Platform = PlatformFinder.find()

        /**
         * The companion is itself a Platform, so Platform.nextInt() can be called directly without
         * an instance.
         */
        override fun nextInt(): Int {
            return platform.nextInt()
        }
    }
}
