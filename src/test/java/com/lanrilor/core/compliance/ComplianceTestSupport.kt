package com.lanrilor.core.compliance

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Runs the main looper until [get] gives a value: results arrive from background coroutines via Main. */
internal fun <T> awaitOnMain(get: () -> T?): T {
    // This polls for up to 10 s of real time. idle() runs only tasks already due, and the sleep
    // lets background work post more.
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("nothing arrived on the main thread")
}

/** Keeps every batch of results the manager hands to its listeners. */
internal class RecordingListener : ComplianceListener {
    val batches = mutableListOf<List<ComplianceTaskResult>>()
    override fun onComplianceTaskResults(results: List<ComplianceTaskResult>) {
        batches.add(results)
    }
}

/** Records what the compliance tasks ask the scheduler delegate to do. */
internal class RecordingScheduler : ComplianceWorkScheduler {
    val calls = mutableListOf<String>()
    override fun schedule(times: Long, scheduleTimeUnit: TimeUnit) { calls.add("schedule $times $scheduleTimeUnit") }
    override fun cancel() { calls.add("cancel") }
    override fun restartWorkWithInitialDelay() { calls.add("restart") }
    override fun scheduleWork() { calls.add("work") }
    /**
     * The check is only recorded: onComplete is never called.
     */
    override fun runComplianceCheck(onComplete: (Boolean) -> Unit) { calls.add("check") }
    override fun schedulePeriodicCheck(intervalMillis: Int): Boolean { calls.add("periodic $intervalMillis"); return true }
}

internal class FixedLifecycle(private val foreground: Boolean, private val lastInteraction: Long) : AppLifecycleDelegate {
    override fun isInForeground() = foreground
    override fun getLastInteractionTime() = lastInteraction
}

/** One policy of one rule, in the console's payload format. */
internal fun policyJson(name: String, ruleType: String, operator: String, values: Map<String, String>, action: String = "BlockSdkApplication"): String {
    // Keys and values go into the JSON unescaped, so they must not contain quotes. For example,
    // "ApplicationInactivityDays" to "1" becomes {"name":"ApplicationInactivityDays","value":"1"}.
    val ruleValues = values.entries.joinToString(",") { """{"name":"${it.key}","value":"${it.value}"}""" }
    return """{"policies":[{"policy_uuid":"$name-uuid","last_updated_on":"2024-01-01T00:00:00Z","name":"$name",
        "rule_set":{"rule_set_type":"Any","rules":[{"rule_uuid":"r1","rule_type":"$ruleType","operator_type":"$operator",
        "rule_values":[$ruleValues]}]},
        "action_sets":[{"action_set_uuid":"as1","actions":[{"action_uuid":"a1","action_type":"$action"}]}]}]}"""
}
