/*
 * Supplies a scope on the default dispatcher and a static withContext that runs a block in the
 * given context, returning its result.
 */
package coroutine.worker

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class CoroutineWorker2 : CoroutineScope {

    companion object {
        suspend fun <T> withContext(
            context: CoroutineContext,
            block: suspend CoroutineScope.() -> T
        ): T {
            return kotlinx.coroutines.withContext(context) {
                block()
            }
        }
    }

    /**
     * Each read creates a fresh, unrelated Job.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.Default
}
