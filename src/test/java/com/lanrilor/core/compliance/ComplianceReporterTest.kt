package com.lanrilor.core.compliance

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ComplianceReporterTest {

    /** Storage that keeps what is sent; the console accepts a report while [accept] is true. */
    private class SentReports(context: Context) : EncryptedStorage {
        override val preferenceInstance: SharedPreferences = context.getSharedPreferences("reports", Context.MODE_PRIVATE)
        override val isActive = true
        val sent = mutableListOf<String>()
        @Volatile var accept = true
        /**
         * Refused payloads are kept too, so sent counts every attempt; the lock guards the list
         * against sends from another thread.
         */
        override fun sendComplianceReport(payload: String): Boolean = synchronized(sent) { sent.add(payload); accept }
        /**
         * Reversing twice gives back the input, so decryptPayload(encryptPayload(x)) == x.
         */
        override fun decryptPayload(encryptedPayload: String): String? = encryptedPayload.reversed()
        override fun encryptPayload(payload: String): String? = payload.reversed()
    }

    private val listener = RecordingListener()

    private fun load(payload: String, forced: Boolean) {
        val before = listener.batches.size
        ComplianceManager.loadPolicies(payload, FixedLifecycle(true, 0), forced)
        awaitOnMain { listener.batches.getOrNull(before) }
        // The report goes out after the results are delivered, so this pause and the extra idle
        // let it reach sent before the assertions.
        Thread.sleep(300)
        awaitOnMain { Unit }
    }

    @Test
    fun changedResultsAreReportedAndFailedReportsAreSentAgainLater() {
        val storage = SentReports(RuntimeEnvironment.getApplication())
        ComplianceManager.initialize(
            RuntimeEnvironment.getApplication(),
            ComplianceConfig.Builder().scheduler(RecordingScheduler()).setStorage(storage).build()
        )
        ComplianceManager.addListener(listener)
        // "99" is above any level the test runs on, so this policy fails; "9" is below, so the
        // next one passes.
        val violated = policyJson("OsPolicy", "DeviceOsVersionSdk", "LessThan", mapOf("DeviceOperatingSystem" to "99"))
        val met = policyJson("OsPolicy", "DeviceOsVersionSdk", "LessThan", mapOf("DeviceOperatingSystem" to "9"))

        load(violated, false)
        assertEquals(1, storage.sent.size)
        assertTrue(storage.sent[0].contains("\"policy_name\":\"OsPolicy\""))
        assertTrue(storage.sent[0].contains("NonCompliant"))

        load(violated, false)
        assertEquals("an unchanged status is not reported again", 1, storage.sent.size)

        storage.accept = false
        // The changed status is still sent once while accept is false, and that refused attempt is
        // counted.
        load(met, false)
        assertEquals(2, storage.sent.size)

        storage.accept = true
        load(met, false)
        assertEquals("the failed sample is still pending, so a report goes out", 3, storage.sent.size)
        // The retry carries the earlier refused sample, marked HISTORY.
        assertTrue(storage.sent[2].contains("HISTORY"))

        load(met, false)
        assertEquals("once sent, nothing is pending", 3, storage.sent.size)
    }
}
