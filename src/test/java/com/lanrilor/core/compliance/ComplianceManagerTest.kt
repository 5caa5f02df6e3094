package com.lanrilor.core.compliance

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ComplianceManagerTest {

    private val listener = RecordingListener()
    private val scheduler = RecordingScheduler()

    @Before
    fun setUp() {
        // The result store persists across tests, so it is cleared first.
        ComplianceResultStore.clearResults()
        ComplianceManager.initialize(
            RuntimeEnvironment.getApplication(),
            ComplianceConfig.Builder().scheduler(scheduler).feature("EnableInactivityComplianceFeature", true).build()
        )
        ComplianceManager.addListener(listener)
    }

    /**
     * By default the app is active and was last used now.
     */
    private fun load(payload: String, lifecycle: AppLifecycleDelegate = FixedLifecycle(true, System.currentTimeMillis())): ComplianceTaskResult {
        ComplianceManager.loadPolicies(payload, lifecycle, false)
        // Waits on the main looper for the first batch; single() holds because one policy gives
        // one result.
        return awaitOnMain { listener.batches.firstOrNull() }.single()
    }

    @Test
    fun violatedPolicyReachesListenersWithItsActionAndClearAllResetsIt() {
        // The rule names the violation: an OS release below 99 (Robolectric's is 15) breaks it.
        val result = load(policyJson("OsPolicy", "DeviceOsVersionSdk", "LessThan", mapOf("DeviceOperatingSystem" to "99")))

        assertEquals(ComplianceStatus.NON_COMPLIANT, result.status)
        assertEquals("OsPolicy", result.complianceTaskName)
        assertEquals(ComplianceAction.BLOCK, result.failureAction)
        // The store keeps the message shown for the BLOCK action.
        assertEquals("OS version 15 < 99", ComplianceResultStore.getDisplayMessage(ComplianceAction.BLOCK))

        ComplianceManager.clearAll()
        // clearAll sends a second batch with a single result named CLEAR_ALL.
        assertEquals("CLEAR_ALL", awaitOnMain { listener.batches.getOrNull(1) }.single().complianceTaskName)
        assertTrue(ComplianceResultStore.getErrors().isEmpty())
    }

    @Test
    fun policyWithUnknownActionIsNotEvaluated() {
        // "Reboot" is not an action the parser knows.
        val result = load(policyJson("OsPolicy", "DeviceOsVersionSdk", "LessThan", mapOf("DeviceOperatingSystem" to "99"), action = "Reboot"))

        assertEquals(ComplianceStatus.UNKNOWN, result.status)
        assertEquals("Unable to parse action", result.uiString)
    }

    @Test
    fun malformedPayloadIsRefused() {
        val error = assertThrows(Exception::class.java) {
            // "policies" is a number, not a list, so parsing fails.
            ComplianceManager.loadPolicies("{\"policies\": 3}", FixedLifecycle(true, 0), false)
        }
        assertEquals("Compliance payload parsing failed", error.message)
    }

    @Test
    fun inactiveAppPastItsLimitIsWipedAndNoFurtherCheckIsPlanned() {
        // 40 days of inactivity is past the 30-day limit.
        val fortyDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40)
        val payload = policyJson("AndroidApplicationInactivityPolicy", "ApplicationInactivitySdk", "GreaterThan",
            mapOf("ApplicationInactivityDays" to "30"), action = "WipeTargetedSdkApplication")

        val result = load(payload, FixedLifecycle(false, fortyDaysAgo))

        assertEquals(ComplianceStatus.NON_COMPLIANT, result.status)
        assertEquals(ComplianceAction.WIPE_APP_DATA, result.failureAction)
        // Only a cancel; no next check is scheduled.
        assertEquals(listOf("cancel"), scheduler.calls)
    }

    @Test
    fun activeAppPlansTheNextInactivityCheck() {
        val payload = policyJson("AndroidApplicationInactivityPolicy", "ApplicationInactivitySdk", "GreaterThan",
            mapOf("ApplicationInactivityDays" to "30"), action = "WipeTargetedSdkApplication")

        val result = load(payload, FixedLifecycle(true, System.currentTimeMillis()))

        assertEquals(ComplianceStatus.COMPLIANT, result.status)
        // The next check is scheduled at the 30-day limit.
        assertEquals(listOf("schedule 30 DAYS"), scheduler.calls)
    }
}
