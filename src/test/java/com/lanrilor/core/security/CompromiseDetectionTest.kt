package com.lanrilor.core.security

import com.lanrilor.core.LanriLorDevice
import com.lanrilor.core.compliance.ComplianceAction
import com.lanrilor.core.compliance.ComplianceHelper
import com.lanrilor.core.compliance.ComplianceManager
import com.lanrilor.core.compliance.ComplianceStatus
import com.lanrilor.core.compliance.RecordingListener
import com.lanrilor.core.compliance.awaitOnMain
import com.lanrilor.login.LoginApp
import com.lanrilor.safetynet.online.ComplianceTasks
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.console.ConsoleServer
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = LoginApp::class)
class CompromiseDetectionTest {
    private val app get() = RuntimeEnvironment.getApplication() as LoginApp

    @After
    fun tearDown() {
        LoginApp.reset()
    }

    @Test
    fun theProtectionCheckRunsTheRootChecksAndFindsThisDeviceClean() {
        LoginApp.startSdk(app, "<wap-provisioningdoc id=\"1\" name=\"SDK\"><characteristic uuid=\"c1\" type=\"CompromisedPoliciesV2\">" +
            "<parm name=\"CompromisedProtection\" value=\"true\"/></characteristic></wap-provisioningdoc>")
        KoinContextHandler.get().get<SDKDataModel>().setActiveEnrollment(true)
        com.lanrilor.util.ComplianceManager.initCompliance()
        val listener = RecordingListener().also { ComplianceManager.addListener(it) }
        try {
            ComplianceHelper().applyRestrictions()
            // Other tasks may report first, so the search covers every batch for the
            // CompromisedProtection result.
            val result = awaitOnMain { listener.batches.flatten().firstOrNull { it.complianceTaskName == "CompromisedProtection" } }
            assertEquals(ComplianceStatus.COMPLIANT, result.status)
            // Even a compliant result carries the action that a failure would take.
            assertEquals(ComplianceAction.WIPE_APP_DATA, result.failureAction)
        } finally {
            ComplianceManager.removeListener(listener)
        }
    }

    @Test
    fun aChangeInAWatchedSystemDirectoryRerunsTheProtectionCheck() {
        LoginApp.startSdk(app, "<wap-provisioningdoc id=\"1\" name=\"SDK\"><characteristic uuid=\"c1\" type=\"CompromisedPoliciesV2\">" +
            "<parm name=\"CompromisedProtection\" value=\"true\"/></characteristic></wap-provisioningdoc>")
        KoinContextHandler.get().get<SDKDataModel>().setActiveEnrollment(true)
        val listener = RecordingListener().also { ComplianceManager.addListener(it) }
        try {
            // what the platform reports to the monitor's observer when a file appears in /system/xbin
            CompromiseFileObserver("/system/xbin").onEvent(android.os.FileObserver.CREATE, "su")
            val result = awaitOnMain { listener.batches.flatten().firstOrNull { it.complianceTaskName == "CompromisedProtection" } }
            // The rerun still finds the host clean; the event by itself does not mark the device
            // compromised.
            assertEquals(ComplianceStatus.COMPLIANT, result.status)
        } finally {
            ComplianceManager.removeListener(listener)
        }
    }

    @Test
    fun onlineAttestationWithoutPlayServicesIsReportedAndTheConsolePassesNoDevice() {
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY)
        val console = ConsoleServer.start()
        val uid = LanriLorDevice.getAwDeviceUid(app)
        console.device(uid).hmacKey = "attest-key".toByteArray()
        // Each attestation runs on its own thread. join() makes the callback's write to outcome
        // visible here, and outcome stays empty if no callback fires.
        val attest = { key: String ->
            var outcome = ""
            thread {
                ComplianceTasks(app, console.host(), key.toByteArray(), object : ComplianceTasks.ResultCallback {
                    override fun onDeviceCompromised(status: Int) { outcome = "compromised $status" }
                    override fun onAttestationStatus(errorCode: Int) { outcome = "status $errorCode" }
                }).startAttestation("api-key")
            }.join()
            outcome
        }
        try {
            // the host has no genuine Play services (4, invalid): reported, and the device is not passed
            assertEquals("compromised 4", attest("attest-key"))
            // The console records the reported error code for this device.
            assertEquals(listOf(4), console.attestationErrors[uid])
            // a report the console can't authenticate is no verdict
            assertEquals("status 9", attest("other-key"))
        } finally {
            console.stop()
        }
    }
}
