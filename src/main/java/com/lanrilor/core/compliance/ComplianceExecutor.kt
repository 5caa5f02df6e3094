/*
 * Evaluates compliance policies and single tasks on background coroutines and returns the results
 * through callbacks on the main dispatcher. runPoliciesParallel starts one coroutine per policy
 * that is due for evaluation and one per rule inside it. handleRuleResult then awaits the rule
 * coroutines, folds their statuses into one bitmask and appends a single policy result to a shared
 * synchronized list. After every policy coroutine has been awaited, the list is handed to the
 * caller; its order follows completion, so skipped policies come first.
 */
package com.lanrilor.core.compliance

import com.lanrilor.core.compliance.policymodel.Combination
import com.lanrilor.core.compliance.policymodel.CompliancePolicies
import com.lanrilor.core.compliance.policymodel.Policy
import com.lanrilor.core.compliance.policymodel.Rule
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ComplianceExecutor {
    companion object {
        private const val TAG = "ComplianceExecutor"

        fun runPoliciesParallel(compliancePolicies: CompliancePolicies, successCallback: (List<CompliancePolicyResult>) -> Unit) {
            ComplianceLogger.info(TAG, "Executing compliance policies")
            CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
                // Policy coroutines append to this list concurrently, so it has to be
                // synchronized.
                val policyResults = Collections.synchronizedList(mutableListOf<CompliancePolicyResult>())
                val coroutines = hashMapOf<Policy, Deferred<Unit>>()
                for (policy in compliancePolicies.policies) {
                    // The returned pair tells whether to run the policy, with a reason in second
                    // that becomes the UNKNOWN result's text when it is skipped.
                    val policyRunCheckResult = policy.shouldEvaluatePolicy()
                    if (!policyRunCheckResult.first) {
                        policyResults.add(CompliancePolicyResult(ComplianceStatus.UNKNOWN, policy, policyRunCheckResult.second))
                        continue
                    }
                    val job = CoroutineScope(Dispatchers.Default).async {
                        val ruleResults = hashMapOf<Rule, Deferred<ComplianceTaskResult>>()
                        for (rule in policy.rule_set.rules) {
                            val ruleCoroutine = CoroutineScope(Dispatchers.Default).async {
                                // A rule without a task, or a task that returns null, counts as
                                // UNKNOWN under the policy's name.
                                val ruleResult = rule.getComplianceTask()?.call()
                                ruleResult ?: ComplianceTaskResult(ComplianceStatus.UNKNOWN, null, policy.name, null)
                            }
                            ruleResults[rule] = ruleCoroutine
                        }
                        handleRuleResult(ruleResults, policyResults, policy)
                    }
                    coroutines[policy] = job
                }
                // Waiting here guarantees every evaluated policy has added its result before the
                // callback sees the list.
                coroutines.forEach { it.value.await() }
                withContext(Dispatchers.Main) {
                    ComplianceLogger.debug(TAG, "Compliance policy result: $policyResults")
                    successCallback.invoke(policyResults)
                }
            }
        }

        /**
         * Awaits every rule of one policy and adds exactly one CompliancePolicyResult for that
         * policy to policyResults.
         */
        private suspend fun handleRuleResult(ruleResults: Map<Rule, Deferred<ComplianceTaskResult>>, policyResults: MutableList<CompliancePolicyResult>, policy: Policy) {
            // Bitwise OR of the status values of all rules
            var status = 0x00
            // Collects the messages to show: the payload of UNKNOWN rules when it is a String,
            // otherwise the uiString. A newline is inserted only once the text is non-blank, so
            // the first message has no leading break.
            var statusString = ""
            for (result in ruleResults) {
                val ruleResult = try {
                    // A rule coroutine that threw is rethrown by await. It is turned into an
                    // UNKNOWN result carrying the error text, so one failing rule does not abort
                    // the policy.
                    result.value.await()
                } catch (e: Exception) {
                    ComplianceLogger.error(TAG, "Rule: ${result.key.rule_type} was not able to execute: ${e.message}")
                    ComplianceTaskResult(ComplianceStatus.UNKNOWN, null, result.key.rule_type, null, "Rule: ${result.key.rule_type} was not able to execute: ${e.message}")
                }
                // The OR only records which statuses occurred, not how many rules reported each
                // one.
                status = status or ruleResult.status.value
                val payload = ruleResult.payload
                val uiString = ruleResult.uiString

                if (ruleResult.status == ComplianceStatus.UNKNOWN && payload is String)
                    statusString += if(statusString.isBlank()) "$payload" else "\n$payload"
                else
                    statusString += if(uiString == null) "" else
                        if (statusString.isBlank()) "$uiString" else "\n$uiString"
            }
            // Infix and binds tighter than !=, so this tests the masked bit. A policy with a
            // single rule that reported UNKNOWN is UNKNOWN outright. With several rules the
            // combination operator decides instead.
            if (status and ComplianceStatus.UNKNOWN.value != 0 && ruleResults.size == 1) {
                policyResults.add(CompliancePolicyResult(ComplianceStatus.UNKNOWN, policy, "${policy.name} status couldn't be evaluated.\n${statusString}"))
            } else {
                when (policy.rule_set.rule_set_type) {
                    // ANY yields NON_COMPLIANT when any rule set the NON_COMPLIANT bit, UNKNOWN when
                    // no rule set the COMPLIANT bit either, and COMPLIANT otherwise.
                    Combination.ANY -> {
                        if (status and ComplianceStatus.NON_COMPLIANT.value != 0)
                            policyResults.add(CompliancePolicyResult(ComplianceStatus.NON_COMPLIANT, policy, statusString))
                        else if (status and ComplianceStatus.COMPLIANT.value == 0)
                            policyResults.add(CompliancePolicyResult(ComplianceStatus.UNKNOWN, policy, "${policy.name} status couldn't be evaluated.\n${statusString}"))
                        else
                            policyResults.add(CompliancePolicyResult(ComplianceStatus.COMPLIANT, policy, statusString))
                    }
                    Combination.ALL -> {
                        // The policy is COMPLIANT as soon as at least one rule set the COMPLIANT
                        // bit. It is NON_COMPLIANT otherwise, including when only UNKNOWN bits are
                        // set.
                        if (status and ComplianceStatus.COMPLIANT.value != 0)
                            policyResults.add(CompliancePolicyResult(ComplianceStatus.COMPLIANT, policy, statusString))
                        else
                            policyResults.add(CompliancePolicyResult(ComplianceStatus.NON_COMPLIANT, policy, statusString))
                    }
                    Combination.UNKNOWN -> {
                        policyResults.add(CompliancePolicyResult(ComplianceStatus.UNKNOWN, policy, "Combination operator unknown"))
                    }
                }
            }
        }

        /**
         * Runs one task off the main thread and delivers its result on Dispatchers.Main.
         */
        fun runTaskParallel(task: ComplianceTask, successCallback: (ComplianceTaskResult) -> Unit) {
            CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
                try {
                    val result = withContext(CoroutineScope(Dispatchers.Default).coroutineContext) {
                        try {
                            // Exceptions from the task become an UNKNOWN result, so the callback
                            // still receives a value.
                            task.call()
                        } catch (e: Exception) {
                            ComplianceLogger.error(TAG, "Task: ${task.taskName} was not able to execute: ${e.message}")
                            ComplianceTaskResult(ComplianceStatus.UNKNOWN, null, task.taskName, null, "Task: ${task.taskName} was not able to execute: ${e.message}")
                        }
                    }
                    successCallback.invoke(result)
                } catch (e: Exception) {
                    ComplianceLogger.error(TAG, "Error running task: ${task.taskName}", e)
                }
            }
        }
    }
}
