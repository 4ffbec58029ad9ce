/*
 * Builds a JobParameters for calling onStartJob directly, via reflection on the declared
 * constructor with the most parameters: every int gets the job id, booleans false, longs 0, a
 * PersistableBundle the extras, any other type null.
 */
package core

import android.app.job.JobParameters
import android.os.PersistableBundle

/** Builds the parameters the job scheduler hands a job (their constructor is hidden). */
fun jobParams(jobId: Int, extras: PersistableBundle = PersistableBundle()): JobParameters {
    val ctor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
    ctor.isAccessible = true
    val args = ctor.parameterTypes.map {
        when (it) {
            Int::class.javaPrimitiveType -> jobId
            Boolean::class.javaPrimitiveType -> false
            Long::class.javaPrimitiveType -> 0L
            PersistableBundle::class.java -> extras
            else -> null
        }
    }
    return ctor.newInstance(*args.toTypedArray()) as JobParameters
}
