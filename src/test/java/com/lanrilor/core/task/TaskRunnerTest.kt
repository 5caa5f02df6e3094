/*
 * Checks the task runner: tasks enqueued on a TaskRunner run one at a time in enqueue order, each
 * task's onResult follows its own execute, and the listener set with setListener hears only tasks
 * with a non-empty key. CodeTask writes "run" and "result" entries into a shared synchronized list
 * so the order can be asserted. Its optional start latch holds a task inside execute while the
 * test fills the queue behind it. Every wait has a five-second limit, so a lost task shows as a
 * failed await instead of a hang.
 */
package com.lanrilor.core.task

import android.app.Application
import android.os.Bundle
import android.os.Parcel
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskRunnerTest {

    private class CodeTask(
        private val key: String, private val code: Int, private val ran: MutableList<String>,
        private val start: CountDownLatch = CountDownLatch(0)
    ) : BaseTask(RuntimeEnvironment.getApplication()) {
        override fun getKey() = key
        override fun execute(): TaskResult {
            // The default latch has count zero, so await returns at once; a latch passed in keeps
            // this task running until the test counts it down or five seconds pass.
            start.await(5, TimeUnit.SECONDS)
            ran.add("run $code")
            result.setSuccess(true)
            return result.setCode(code)
        }
        override fun onResult(result: TaskResult) {
            ran.add("result ${result.code}")
        }
    }

    @Test
    fun queuedTasksRunInOrderAndKeyedResultsReachTheListener() {
        val ran = Collections.synchronizedList(mutableListOf<String>())
        val delivered = Collections.synchronizedList(mutableListOf<String>())
        val done = CountDownLatch(2)
        val runner = TaskRunner()
        val listener = ResultListener { key, result -> delivered.add("$key ${result.code}"); done.countDown() }
        runner.setListener(listener)

        val queued = CountDownLatch(1)
        runner.enqueue(CodeTask("first", 1, ran, queued))
        // With an empty key this task still runs and gets its own onResult, but its result never
        // reaches the listener, so done expects two deliveries for three tasks.
        runner.enqueue(CodeTask("", 2, ran))
        runner.enqueue(CodeTask("third", 3, ran))
        queued.countDown()

        assertEquals(true, done.await(5, TimeUnit.SECONDS))
        // Leaves time for an unwanted late delivery of the keyless task to show up in delivered
        // before the lists are compared.
        Thread.sleep(100)
        assertEquals(listOf("first 1", "third 3"), delivered)
        assertEquals(listOf("run 1", "result 1", "run 2", "result 2", "run 3", "result 3"), ran)
    }

    @Test
    fun aTaskEnqueuedWhileTheWorkerFindsTheQueueEmptyStillRuns() {
        val ran = Collections.synchronizedList(mutableListOf<String>())
        val emptyPoll = CountDownLatch(1)
        val enqueued = CountDownLatch(1)
        val done = CountDownLatch(1)
        val runner = TaskRunner()
        val listener = ResultListener { _, _ -> done.countDown() }
        runner.setListener(listener)
        // the worker's poll finds the queue empty and goes on a moment later, after the caller's enqueue
        ReflectionHelpers.setField(runner, "queue", object : LinkedBlockingDeque<Task>(16) {
            override fun poll(): Task? = super.poll().also {
                if (it == null && emptyPoll.count > 0) { emptyPoll.countDown(); enqueued.await(200, TimeUnit.MILLISECONDS) }
            }
        })

        runner.enqueue(CodeTask("", 1, ran))
        emptyPoll.await(5, TimeUnit.SECONDS)
        runner.enqueue(CodeTask("second", 2, ran))
        enqueued.countDown()

        // Only the keyed second task can open done, so this await fails if that task was left
        // sitting in the queue.
        assertEquals(true, done.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun aTaskThatThrowsDoesNotStopTheTasksQueuedAfterIt() {
        val ran = Collections.synchronizedList(mutableListOf<String>())
        val done = CountDownLatch(1)
        val runner = TaskRunner()
        val listener = ResultListener { _, _ -> done.countDown() }
        runner.setListener(listener)

        runner.enqueue(object : BaseTask(RuntimeEnvironment.getApplication()) {
            override fun getKey() = "broken"
            // Throws from execute instead of returning a result; done needs one delivery, which
            // the keyed second task supplies when the runner goes on past the exception.
            override fun execute(): TaskResult = throw IllegalStateException("no network")
        })
        runner.enqueue(CodeTask("second", 2, ran))

        assertEquals(true, done.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun moreThanSixteenTasksQueuedBehindARunningOneAllRun() {
        val ran = Collections.synchronizedList(mutableListOf<String>())
        val done = CountDownLatch(20)
        val runner = TaskRunner()
        val listener = ResultListener { _, _ -> done.countDown() }
        runner.setListener(listener)

        val queued = CountDownLatch(1)
        runner.enqueue(CodeTask("0", 0, ran, queued))
        // Nineteen tasks queue up while the first is held, and done needs all twenty keyed
        // results.
        for (i in 1 until 20) runner.enqueue(CodeTask("$i", i, ran))
        queued.countDown()

        assertEquals(true, done.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun aResultKeepsItsPayloadThroughAParcel() {
        val parcel = Parcel.obtain()
        TaskResult().setCode(7).setPayload(Bundle().apply { putString("host", "console") }).writeToParcel(parcel, 0)
        // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0)

        assertEquals("console", (TaskResult.CREATOR.createFromParcel(parcel).payload as Bundle).getString("host"))
    }
}
