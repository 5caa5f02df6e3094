package app.taskqueue

import java.util.concurrent.Callable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Runs work in coroutines on the IO dispatcher: [launch] for work whose outcome nobody waits for,
 * [execute] for work whose result or failure is handed to callbacks.
 */
object CoroutineLauncher {
    /**
     * SupervisorJob: one failing launch neither cancels the scope nor its other jobs. The scope is
     * never cancelled.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @JvmStatic
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    /** For Java callers, whose method references return Void. */
    @JvmStatic
    fun launch(task: Callable<Void?>): Job = scope.launch { task.call() }

    /**
     * Runs [block]; its result goes to [onResult], or the exception it throws to [onError].
     */
    fun <T> execute(onResult: (T) -> Unit, onError: (Throwable) -> Unit, block: suspend CoroutineScope.() -> T): Job =
        scope.launch {
            // CancellationException is an Exception, so a cancelled block also reaches onError.
            // Both callbacks run on an IO thread, not the main thread.
            val result = try {
                block()
            } catch (e: Exception) {
                onError(e)
                return@launch
            }
            // Outside the try, so an exception thrown by onResult is not passed to onError.
            onResult(result)
        }
}
