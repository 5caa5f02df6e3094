package com.lanrilor.core.task

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections
import java.util.concurrent.CountDownLatch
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
            // The first task waits here until released, so all three are queued before any runs.
            // The wait is capped at 5 s.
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
        // The count is two, not three, because the task with an empty key produces no delivery.
        val done = CountDownLatch(2)
        val runner = TaskRunner()
        val listener = ResultListener { key, result -> delivered.add("$key ${result.code}"); done.countDown() }
        runner.setListener(listener)

        val queued = CountDownLatch(1)
        runner.enqueue(CodeTask("first", 1, ran, queued))
        runner.enqueue(CodeTask("", 2, ran))
        runner.enqueue(CodeTask("third", 3, ran))
        queued.countDown()

        assertEquals(true, done.await(5, TimeUnit.SECONDS))
        // The short wait lets a stray third delivery show up before the check.
        Thread.sleep(100)
        assertEquals(listOf("first 1", "third 3"), delivered)
        // onResult runs for every task, keyed or not, right after that task's own execute.
        assertEquals(listOf("run 1", "result 1", "run 2", "result 2", "run 3", "result 3"), ran)
    }
}
