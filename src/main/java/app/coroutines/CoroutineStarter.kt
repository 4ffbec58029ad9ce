@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Starts this block in the current thread without dispatching; the thread
 * context of [completion] is installed while the synchronous part runs.
 */
@Suppress("UNCHECKED_CAST")
internal fun <R, T> (suspend (R) -> T).startCoroutine(
    receiver: R,
    completion: Continuation<T>
) {

    // The probe may wrap completion for the debugger; uCont is what gets resumed from here on.
    val uCont = probeCoroutineCreated(completion)

    val result = try {
        val context = completion.context
        // The context is installed only for the synchronous part, and the finally restores it even
        // when the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, uCont)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // resume exceptionally if crashed synchronously
        uCont.resumeWith(Result.failure(e))
        // Return here so a failed start is never followed by a success resume.
        return
    }

    // resume with result otherwise
    if (result !== COROUTINE_SUSPENDED)
        // A suspended block resumes uCont itself later, so only an immediate value is delivered
        // here.
        uCont.resumeWith(Result.success(result as T))

}

/**
 * Runs [block] undispatched in this scope and returns its result, or
 * [COROUTINE_SUSPENDED] when it suspended or still waits for children.
 */
internal fun <T, R> ScopeCoroutine<T>.undispatchedResult(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A synchronous throw is wrapped so it completes the scope through the same path as a
        // normal result.
        CompletedExceptionally(e)
    }
    return if (result === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED
    else {
        val state = makeCompletingOnce(result)
        // Children are still running, so report suspension; the scope completes when they finish.
        if (state === COMPLETING_WAITING_CHILDREN)
            COROUTINE_SUSPENDED
        else if (state is CompletedExceptionally)
            // The cause is rethrown with its stack trace recovered against uCont.
            throw recoverStackTrace(state.cause, uCont)
        else
            unboxState(state)
    }
}
