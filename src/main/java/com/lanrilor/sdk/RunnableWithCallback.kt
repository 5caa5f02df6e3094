package com.lanrilor.sdk

/**
 * Sample use of `RunnableWithCallback`
 *
 * <pre>
 * RunnableWithCallback({//...code to do some task
 * }, {//...code to execute after above task is completed.
 * null
 * }).run()
 * </pre>
 */
class RunnableWithCallback
/**
 * Constructs a runnable that runs the task and then the callback
 *
 * @param task invoked first
 * @param callback invoked after the task is completed
 */
(
    /**
     * Runnable executed before the callback
     */
    private val task: Runnable,
    /**
     * Callback passed as lambda
     */
    private val callback: () -> Void?
) : Runnable {

    // The callback runs only if the task returns normally; an exception from the task skips it.
    override fun run() {
        task.run()
        // The callback's return value is discarded.
        callback()
    }
}
