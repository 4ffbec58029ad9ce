/*
 * Builds the main-looper Handler behind the shared ChoreographerCompatImpl, asking for an
 * asynchronous handler where the API level allows it. impl is built once, when this file is
 * initialized. Any exception during that setup leaves impl null instead of propagating.
 */
package app.choreographer

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting

@Volatile
private var choreographer: Choreographer? = null

private val impl: ChoreographerCompatImpl? = runCatching { ChoreographerCompatHandlerImpl(createHandler(Looper.getMainLooper(), /* async= */true)) }.getOrNull()

@VisibleForTesting
internal fun createHandler(looper: Looper, async: Boolean): Handler {
    return if (async && Build.VERSION.SDK_INT >= 16) {
        if (Build.VERSION.SDK_INT >= 28) {
            // On API 28 and up, Handler.createAsync is called through reflection. Reflection
            // errors here are not caught in this function, so they reach the caller.
            val handler = android.os.Handler::class.java.getDeclaredMethod("createAsync", android.os.Looper::class.java).invoke(null, looper)
            handler as Handler
        } else {
            try {
                val constructor = Handler::class.java.getDeclaredConstructor(android.os.Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE)
                constructor.newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                // Hidden constructor absent. Fall back to non-async constructor.
                Handler(looper)
            }
        }
    } else {
        Handler(looper)
    }
}
