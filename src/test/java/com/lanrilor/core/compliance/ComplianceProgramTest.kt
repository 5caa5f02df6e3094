package com.lanrilor.core.compliance

import com.lanrilor.core.LanriLorDevice
import com.lanrilor.login.LoginApp
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.console.ConsoleServer
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Compliance jobs through the services the program's start-up binds in Koin, against the console stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginApp::class)
class ComplianceProgramTest {
    private val app get() = RuntimeEnvironment.getApplication() as LoginApp
    private val koin get() = KoinContextHandler.get()
    private lateinit var console: ConsoleServer

    @Before
    fun setUp() {
        // The console has to be running first, because its host goes into the provisioning
        // document that the SDK is started with next.
        console = ConsoleServer.start()
        // The reporting endpoint points at this console, so every report sent during the test
        // lands in console.complianceReports under the device's uid.
        LoginApp.startSdk(app, "<wap-provisioningdoc id=\"1\" name=\"SDK\"><characteristic uuid=\"c1\" type=\"OnDeviceCompliancePolicies\">" +
            "<parm name=\"SdkComplianceReportingEndpoint\" value=\"${console.host()}${ConsoleServer.COMPLIANCE_REPORT}\"/></characteristic></wap-provisioningdoc>")
    }

    @After
    fun tearDown() {
        console.stop()
        LoginApp.reset()
    }

    @Test
    fun aReportIsPostedSignedToTheConfiguredEndpoint() {
        val uid = LanriLorDevice.getAwDeviceUid(app)
        console.device(uid).hmacKey = "report-key".toByteArray()
        val storage = koin.get<EncryptedStorage>()
        val report = """{"samples":[{"policies":[{"policy_name":"OsPolicy","status":"NonCompliant"}]}]}"""

        // With no HMAC key set in SDKDataModel, the send returns false and the console records
        // nothing for this device.
        assertFalse("no credentials, nothing sent", storage.sendComplianceReport(report))
        assertEquals(null, console.complianceReports[uid])

        // This key differs from the one the console holds for the device, so the console rejects
        // the report and the send returns false.
        koin.get<SDKDataModel>().setHmacKey("other-key".toByteArray())
        assertFalse("the console refuses a report signed with another key", storage.sendComplianceReport(report))

        koin.get<SDKDataModel>().setHmacKey("report-key".toByteArray())
        assertTrue(storage.sendComplianceReport(report))
        assertEquals(listOf(report), console.complianceReports[uid])
        // Only a successful send stamps compliance_report_time; when it has never been stamped,
        // the read falls back to 0.
        assertTrue(SdkContextHolder.current().preferences.getLong("compliance_report_time", 0) > 0)
    }

    /** The work library and the inactivity rule read the wall clock: instrumented, it follows the paused looper's clock. */
    @Test
    @Config(instrumentedPackages = ["androidx.work", "com.lanrilor.core.compliance.task", "com.lanrilor.util.AppInteractionTracker"])
    fun theInactivityWorkerRechecksTheStoredPoliciesOnceTheTimeoutIsDue() {
        val policies = policyJson("Inactive", "ApplicationInactivitySdk", "GreaterThan", mapOf("ApplicationInactivityDays" to "1"))
        SdkContextHolder.current().sdkSecurePreferences.edit().putString("complianceSettings", policies)
            .putString("complianceSettings_Unsecured", policies).commit()
        // the manifest's start-up provider initializes WorkManager, in the app's default process (named for
        // the package on a device; Robolectric leaves the name unset); Robolectric creates a provider only when asked
        app.applicationInfo.processName = app.packageName
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        com.lanrilor.util.ComplianceManager.initCompliance()
        val listener = RecordingListener().also { ComplianceManager.addListener(it) }
        // This is null until the unique work exists, and singleOrNull also gives null if more than
        // one entry shows up.
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("InactiveComplianceWork").get().singleOrNull()?.state }
        // Batch i is rendered as "[STATUS name, ...]", or null until it has arrived, so
        // awaitOnMain keeps polling.
        val batch = { i: Int -> listener.batches.getOrNull(i)?.map { "${it.status} ${it.complianceTaskName}" }?.toString() }
        try {
            koin.get<ComplianceWorkScheduler>().restartWorkWithInitialDelay()
            assertEquals("[COMPLIANT Inactive]", awaitOnMain { batch(0) })
            assertEquals(WorkInfo.State.ENQUEUED, awaitOnMain(work))

            // an hour passes at each look, until the worker's day is due and it has run
            assertEquals("[NON_COMPLIANT Inactive]", awaitOnMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1)); batch(1) })
            // it ran, and the non-compliant app plans no further check
            awaitOnMain { work()?.takeIf { it.isFinished } }
        } finally {
            ComplianceManager.removeListener(listener)
            // This drops the WorkManager instance made by the start-up provider, so a later test
            // does not find it already in place.
            androidx.work.impl.WorkManagerImpl.setDelegate(null)
        }
    }
}
